/*
 * Builds a flat quad that shows one video frame, fitted inside the screen and turned by a multiple
 * of a quarter turn, and draws it from an external OES texture. The calls run in order:
 * loadShaderProgram takes the program and its locations, initData derives the corners and texture
 * coordinates from the three shared static settings, initVBOS copies them into buffers, and draw
 * uses all of these.
 */
package com.zenrevo.wvrplayer.vrplayer.render.model;

import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.model.base.BaseModel;
import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 平面矩形（范围：x -1到1; y 1到-1, z 0），画面可旋转0、90、180、270度
 */

public class Rectangle extends BaseModel {
    /**
     * These are static, so every instance shares them. Set them before initData, because initData
     * reads them only once.
     */
    public static float mScreenRatio = 16 / 9.0f;
    public static float mFrameRatio = 16 / 9.0f;
    public static int mFrameRotateAngle = 0;

    /**
     * draw reads only these copied fields, so this must run before the first draw.
     */
    @Override
    public void loadShaderProgram(BaseShader mShader) {
        program = mShader.getmShaderProgram();
        mPositionHandle = mShader.getmPositionHandle();
        muSTMatrixHandle = mShader.getMuSTMatrixHandle();
        mTextureCoordinateHandle = mShader.getmTextureCoordinateHandle();
        mTextureHandle = mShader.getmTextureHandle();
        mMVPMatrixHandle = mShader.getmMVPMatrixHandle();
    }

    @Override
    public void initData() {
        // A frame turned by 90 or 270 degrees stands the other way, so its ratio is inverted.
        float frameRatio = mFrameRatio;
        // Example: a 16:9 frame turned 90 degrees gives 9/16 = 0.5625.
        if (mFrameRotateAngle == 90 || mFrameRotateAngle == 270) {
            frameRatio = 1 / frameRatio;
        }
        // The frame fits inside the screen: a wider frame letterboxes, a narrower one pillarboxes.
        if (frameRatio >= mScreenRatio) {
            // Full width and a shorter height: a 2.0 frame on a 16:9 (1.778) screen spans y from
            // 0.889 to -0.889. Equal ratios fill the screen.
            vertexArray = new float[]{
                    -1f, mScreenRatio / frameRatio,
                    -1f, -mScreenRatio / frameRatio,
                    1f, mScreenRatio / frameRatio,
                    1f, -mScreenRatio / frameRatio,
            };
        } else {
            // Full height and a narrower width: a 4:3 frame on a 16:9 screen spans x ±0.75 (1.333
            // / 1.778), and the turned 0.5625 frame spans only ±0.316.
            vertexArray = new float[]{
                    -frameRatio / mScreenRatio, 1f,
                    -frameRatio / mScreenRatio, -1f,
                    frameRatio / mScreenRatio, 1f,
                    frameRatio / mScreenRatio, -1f,
            };
        }

        // Corners run top-left, bottom-left, top-right, bottom-right; each takes the corner of the
        // frame that the turn brings there.
        switch (mFrameRotateAngle) {
            // At 90 degrees the top-left corner samples (0,1) and the top-right corner samples
            // (0,0).
            case 90:
                textureArray = new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
                break;
            case 180:
                textureArray = new float[]{1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
                break;
            case 270:
                textureArray = new float[]{1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
                break;
            // Any other angle, such as 45 or -90, gets the unturned mapping.
            default:
                textureArray = new float[]{0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};
                break;
        }

        // Eight floats at two per corner give four vertices, drawn as a strip of two triangles.
        vertexCount = vertexArray.length / 2;
    }

    @Override
    public void initVBOS() {
        // Direct buffers in native order, four bytes per float, which GL reads in place;
        // position(0) makes GL start at the first value. initData must run first.
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);

        textureBuffer = ByteBuffer.allocateDirect(textureArray.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(textureArray);
        textureBuffer.position(0);
    }

    @Override
    public void draw(float[] mMVPMatrix, int texture, float[] mSTMatrix) {
        // Samples the texture on unit 0 as an external OES texture. Disabling both attributes
        // afterwards keeps them from carrying into the next draw.
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
        GLES10.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    @Override
    public void deleteProgram() {
        // The arrays are dropped too, so initData must run again before initVBOS.
        GLES20.glDeleteProgram(program);
        vertexArray = null;
        textureArray = null;
        vertexBuffer = null;
        textureBuffer = null;
    }
}
