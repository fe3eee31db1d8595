/*
 * Draws a flat quad for a side-by-side stereo frame, giving each eye one half of an external
 * texture. initData sizes the quad from the shared static ratios and sets each eye's texture half,
 * and initVBOS copies these arrays into direct buffers. drawLeftEye and drawRightEye then draw the
 * same quad with different texture buffers. deleteProgram frees the program and drops the arrays
 * and buffers, so loadShaderProgram, initData and initVBOS must run again before drawing.
 */
package com.zenrevo.wvrplayer.vrplayer.render.model;

import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.model.base.BaseStereoModel;
import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 3D模式的矩形，画面左右排列（范围：x -1到1; y 1到-1, z 0）
 */

public class RectangleStereoLR extends BaseStereoModel {
    /**
     * Both ratios are static, so every instance shares them. A change reaches the quad only at the
     * next initData and initVBOS, and neither ratio may be zero, since each is used as a divisor.
     */
    public static  float mScreenRatio=16/9.0f;
    public static float mFrameRatio=16/9.0f;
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
        // A frame at least as wide as the screen keeps x at ±1 and shrinks y; for example, frame
        // 2.0 on a 16/9 screen gives y = ±(1.778 / 2.0) = ±0.889. A narrower frame keeps y at ±1
        // and shrinks x; for example, 4/3 gives x = ±(1.333 / 1.778) = ±0.75. Equal ratios fill
        // the whole range.
        if(mFrameRatio>=mScreenRatio){
            // The corner order top-left, bottom-left, top-right, bottom-right lets
            // GL_TRIANGLE_STRIP cover the quad with two triangles.
            vertexArray = new float[]{
                    -1f, mScreenRatio/mFrameRatio,
                    -1f, -mScreenRatio/mFrameRatio,
                    1f, mScreenRatio/mFrameRatio,
                    1f, -mScreenRatio/mFrameRatio,
            };
        }else{
            vertexArray = new float[]{
                    -mFrameRatio/mScreenRatio, 1f,
                    -mFrameRatio/mScreenRatio, -1f,
                    mFrameRatio/mScreenRatio, 1f,
                    mFrameRatio/mScreenRatio, -1f,
            };
        }


        // The left eye takes the left half, u 0 to 0.5. v = 0 goes with the top corners, and pair
        // k matches corner k.
        leftTextureArray = new float[]{
                0f, 0f,
                0f, 1f,
                0.5f, 0f,
                0.5f, 1f,
        };
        // The right eye takes the right half, u 0.5 to 1, with the same corner pairing.
        rightTextureArray = new float[]{
                0.5f, 0.0f,
                0.5f, 1f,
                1f, 0.0f,
                1f, 1f,
        };

        // Two floats per corner, so this is 4.
        vertexCount = vertexArray.length / 2;
    }

    @Override
    public void initVBOS() {
        // Needs initData first. These are direct, native-order buffers of 4 bytes per float,
        // rewound after put so GL reads from the first element.
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);

        leftTextureBuffer = ByteBuffer.allocateDirect(leftTextureArray.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        leftTextureBuffer.put(leftTextureArray);
        leftTextureBuffer.position(0);

        rightTextureBuffer = ByteBuffer.allocateDirect(rightTextureArray.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        rightTextureBuffer.put(rightTextureArray);
        rightTextureBuffer.position(0);
    }

    @Override
    public void draw(float[] mMVPMatrix, int texture, float[] mSTMatrix) {
        // Draws nothing and only logs; this model is drawn one eye at a time.
        Logger.log("没有draw方法实现,可调用drawLeftEye/drawRightEye");
    }

    /**
     * Positions are 2 floats each and only the ST matrix is uploaded, so mMVPMatrix goes unused.
     * texture is bound as GL_TEXTURE_EXTERNAL_OES on unit 0, matching the sampler value 0.
     */
    @Override
    public void drawLeftEye(float[] mMVPMatrix, int texture, float[] mSTMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, leftTextureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
        GLES10.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        // Disabling both arrays after the draw keeps later draws from reading these buffers.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    /**
     * Identical to drawLeftEye except for rightTextureBuffer, so any edit to one eye's setup needs
     * the same edit here.
     */
    @Override
    public void drawRightEye(float[] mMVPMatrix, int texture, float[] mSTMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, rightTextureBuffer);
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
        // Must run on the GL context's thread. Afterwards, program still holds the deleted id.
        GLES20.glDeleteProgram(program);
        vertexArray = null;
        leftTextureArray = null;
        rightTextureArray= null;
        vertexBuffer = null;
        leftTextureBuffer= null;
        rightTextureBuffer = null;
    }
}
