/*
 * Builds the GL program for panoramic still images: the constructor compiles inline vertex and
 * fragment GLSL, links them into mShaderProgram, and caches locations in inherited handle fields.
 * The vertex shader multiplies aPosition by uProjectMatrix and passes aTexCoordinate.xy through
 * unchanged. Unlike the video shaders, there is no texture matrix and no y flip, and the fragment
 * shader samples an ordinary sampler2D texture.
 */
package com.zenrevo.wvrplayer.vrplayer.render.shader;

import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;
import com.zenrevo.wvrplayer.vrplayer.render.utils.GLErrorChecker;

/**
 * Description：全景图片的着色器封装
 */

public class PanoPictureShader extends BaseShader {

    /**
     * All GLES20 calls here need a current GL context on the calling thread.
     */
    public PanoPictureShader() {
        super();

        //顶点着色器代码
        String vertexShaderCode =
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTexCoordinate;\n" +
                        "uniform mat4 uProjectMatrix;\n" +
                        "varying vec2 v_TexCoordinate;\n" +
                        "void main(){\n" +
                        "gl_Position = uProjectMatrix * aPosition;\n" +
                        "v_TexCoordinate = aTexCoordinate.xy;\n" +
                        "}";

        //片元着色器代码
        String fragmentShaderCode =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "uniform sampler2D uTexture;\n" +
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
        // Status 0 means the link failed, and that is the only case that calls the error check.
        if (status[0] == 0) {
            GLErrorChecker.checkGlError("link program");
        }

        GLES20.glUseProgram(mShaderProgram);
        // There is no uSTMatrix uniform, so muSTMatrixHandle is not assigned, and a texture
        // coordinate such as (0.3, 0.25) is sampled exactly as given.
        mPositionHandle = GLES20.glGetAttribLocation(mShaderProgram, "aPosition");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mShaderProgram, "aTexCoordinate");
        mTextureHandle = GLES20.glGetUniformLocation(mShaderProgram, "uTexture");
        // The location of the projection uniform is stored in mMVPMatrixHandle, and it is -1 if
        // the name is not active.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mShaderProgram, "uProjectMatrix");
        // The program is unbound after the lookups, so callers must bind mShaderProgram again
        // before they draw.
        GLES20.glUseProgram(0);
    }
}
