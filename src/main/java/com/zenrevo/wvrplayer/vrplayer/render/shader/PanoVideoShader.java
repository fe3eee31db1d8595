/*
 * Builds the GL program for panoramic video: the constructor compiles inline vertex and fragment
 * GLSL, links them into mShaderProgram, and caches all five locations in inherited handle fields.
 * The vertex shader applies uProjectMatrix to aPosition and uSTMatrix to aTexCoordinate, then
 * flips the y coordinate. The fragment shader samples an external OES texture, so a draw needs
 * both matrices and that texture.
 */
package com.zenrevo.wvrplayer.vrplayer.render.shader;

import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;
import com.zenrevo.wvrplayer.vrplayer.render.utils.GLErrorChecker;

/**
 * Description：全景视频的着色器封装
 */

public class PanoVideoShader extends BaseShader {

    /**
     * The GLES20 calls act on the GL context current on the calling thread, so construct this only
     * where one is current.
     */
    public PanoVideoShader() {
        super();

        //顶点着色器代码
        String vertexShaderCode =
                "uniform mat4 uSTMatrix;\n" +   // STMatrix
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTexCoordinate;\n" +
                        "uniform mat4 uProjectMatrix;\n" +
                        "varying vec2 v_TexCoordinate;\n" +
                        "void main(){\n" +
                        "gl_Position = uProjectMatrix * aPosition;\n" +
                        "v_TexCoordinate.x = (uSTMatrix * aTexCoordinate).x;\n" +
                        "v_TexCoordinate.y = 1.0 - (uSTMatrix * aTexCoordinate).y;\n" +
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

        int status[] = new int[1];
        GLES20.glGetProgramiv(mShaderProgram, GLES20.GL_LINK_STATUS, status, 0);
        // A zero link status means linking failed, and only that case calls the error check with
        // the "link program" label.
        if (status[0] == 0) {
            GLErrorChecker.checkGlError("link program");
        }

        GLES20.glUseProgram(mShaderProgram);
        mPositionHandle = GLES20.glGetAttribLocation(mShaderProgram, "aPosition");
        // The texture coordinate is transformed by uSTMatrix before y is inverted: with an
        // identity matrix, (0.3, 0.25) becomes (0.3, 0.75), while x passes through unchanged.
        muSTMatrixHandle = GLES20.glGetUniformLocation(mShaderProgram, "uSTMatrix");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mShaderProgram, "aTexCoordinate");
        mTextureHandle = GLES20.glGetUniformLocation(mShaderProgram, "uTexture");
        // The projection uniform goes into mMVPMatrixHandle. Any name not active in the linked
        // program yields -1.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mShaderProgram, "uProjectMatrix");
        // The program is unbound after the lookups, so draw code must bind mShaderProgram before
        // it uploads matrices or the texture through these handles.
        GLES20.glUseProgram(0);
    }
}
