/*
 * Builds the GL program for flat video frames: the constructor compiles inline vertex and fragment
 * GLSL, links both into mShaderProgram, and caches attribute and uniform locations in inherited
 * handle fields for later draw calls. The vertex shader passes aPosition straight to gl_Position
 * with no projection, so vertices must already be in clip space. The fragment shader samples an
 * external OES texture.
 */
package com.zenrevo.wvrplayer.vrplayer.render.shader;

import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;
import com.zenrevo.wvrplayer.vrplayer.render.utils.GLErrorChecker;

/**
 * Description：平面视频的着色器封装
 */
public class PanelVideoShader extends BaseShader {

    /**
     * Every GLES20 call here acts on the GL context that is current on the calling thread, so this
     * must be constructed where a context is current.
     */
    public PanelVideoShader() {
        super();

        //顶点着色器代码
        String vertexShaderCode =
                "uniform mat4 uSTMatrix;\n" +   // STMatrix
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTexCoordinate;\n" +
                        "varying vec2 v_TexCoordinate;\n" +
                        "void main () {\n" +
                        "v_TexCoordinate.x = (uSTMatrix * aTexCoordinate).x;\n" +
                        "v_TexCoordinate.y = 1.0 - (uSTMatrix * aTexCoordinate).y;\n" +
                        "gl_Position = aPosition;\n" +
                        "}";

        //片元着色器代码
        String fragmentShaderCode =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "uniform samplerExternalOES uTexture;\n" +
                        "varying vec2 v_TexCoordinate;\n" +
                        "void main(){\n" +
                        "vec4 color = texture2D(uTexture, v_TexCoordinate);\n" +
                        "gl_FragColor = color;\n" +
                        "}";

        //加载顶点着色器
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        //加载着色器代码
        GLES20.glShaderSource(vertexShader, vertexShaderCode);
        //编译着色器
        GLES20.glCompileShader(vertexShader);

        //加载片元着色器
        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        //加载着色器代码
        GLES20.glShaderSource(fragmentShader, fragmentShaderCode);
        //编译着色器
        GLES20.glCompileShader(fragmentShader);

        //创建程序
        mShaderProgram = GLES20.glCreateProgram();
        //加入顶点着色器
        GLES20.glAttachShader(mShaderProgram, vertexShader);
        //加入片元着色器
        GLES20.glAttachShader(mShaderProgram, fragmentShader);
        //链接着色器程序
        GLES20.glLinkProgram(mShaderProgram);
        // The linked program keeps what it needs; the shaders go with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        // A link status of 0 means linking failed, and only then is the error check called with
        // the "link program" label.
        int status[] = new int[1];
        GLES20.glGetProgramiv(mShaderProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            GLErrorChecker.checkGlError("link program");
        }

        GLES20.glUseProgram(mShaderProgram);
        // GL returns -1 for any name that is not active in the linked program. This shader has no
        // projection uniform, so mMVPMatrixHandle is not assigned here.
        mPositionHandle = GLES20.glGetAttribLocation(mShaderProgram, "aPosition");
        // The vertex shader applies uSTMatrix to aTexCoordinate and then flips y: with an identity
        // matrix, a coordinate of (0.3, 0.25) reaches the fragment shader as (0.3, 0.75).
        muSTMatrixHandle = GLES20.glGetUniformLocation(mShaderProgram, "uSTMatrix");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mShaderProgram, "aTexCoordinate");
        mTextureHandle = GLES20.glGetUniformLocation(mShaderProgram, "uTexture");
        // The program is unbound again after the lookups, so draw code must bind mShaderProgram
        // itself before it sets values through these handles.
        GLES20.glUseProgram(0);
    }
}
