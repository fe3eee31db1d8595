/*
 * Builds a unit sphere for stereo video whose two eye images are stacked along the texture's t
 * axis, and draws it once per eye with OpenGL ES 2.0. The call order is loadShaderProgram,
 * initData, initVBOS, then drawLeftEye and drawRightEye. Both eyes share one vertex buffer drawn
 * as a single triangle strip, and each binds its own texture buffer. The left eye samples t in
 * 0..0.5 and the right eye t in 0.5..1, while s spans the full 0..1 for both. deleteProgram
 * releases the program and drops all geometry.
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

public class SphereStereoTD extends BaseStereoModel {
    /**
     * 60 latitude bands by 120 longitude steps; row runs 0..120 inclusive, so each band emits 121
     * vertex pairs.
     */
    private int perVertexW = 60;
    private int perVertexH = 120;
    /**
     * 2π/120 = 3 degrees per step: 60 column steps cover 180° pole to pole, 120 row steps cover
     * 360° around.
     */
    private double perRadius = Math.PI * 2 / (float) perVertexH;
    /**
     * Per-step texture fractions: 1/60 across the bands and 1/120 around the circle.
     */
    private double perW = 1.0f / perVertexW;
    private double perH = 1.0f / perVertexH;

    /**
     * Must run before drawing, since both draw methods use program and these handles directly.
     */
    @Override
    public void loadShaderProgram(BaseShader shader) {
        program = shader.getmShaderProgram();
        mPositionHandle = shader.getmPositionHandle();
        muSTMatrixHandle = shader.getMuSTMatrixHandle();
        mTextureCoordinateHandle = shader.getmTextureCoordinateHandle();
        mTextureHandle = shader.getmTextureHandle();
        mMVPMatrixHandle = shader.getmMVPMatrixHandle();

    }

    /**
     * Each inner iteration appends a vertex at column + 1 and one at column, both at the same
     * longitude, so pairs zigzag down one band as a triangle strip. Unlike the side-by-side model,
     * the halving is applied to t (from column), not to s (from row). Each pair is still pushed as
     * (ly, lx), so s comes from the longitude and t from the latitude.
     */
    @Override
    public void initData() {
        // 纹理坐标顺序:左眼x,y|y,x|右眼x,y|y,x
        // 顶点坐标顺序,按三角形连接采样点,注意顺序:x,y,z|x,y,z
        // 注意纹理坐标与正常的偏差是:上负责左眼，下负责右眼
        for (int column = 0; column < perVertexW; column++) {
            for (int row = 0; row <= perVertexH; row++) {
                // 生成纹理坐标
                float lx = (float) ((column + 1) * perW) / 2;
                float ly = (float) (row * perH);
                float rx = (float) (column * perW) / 2;
                float ry = (float) (row * perH);
                leftTextureList.add(ly);// 左眼x=y,y=x，反过来
                leftTextureList.add(lx);
                leftTextureList.add(ry);
                leftTextureList.add(rx);

                // Adding 0.5 moves the right eye onto t = 0.5..1; the last band, column 59, gives
                // 60/60/2 + 0.5 = 1.0.
                lx = (float) ((column + 1) * perW) / 2 + 0.5f;
                ly = (float) (row * perH);
                rx = (float) (column * perW) / 2 + 0.5f;
                ry = (float) (row * perH);
                rightTextureList.add(ly);// 右眼
                rightTextureList.add(lx);
                rightTextureList.add(ry);
                rightTextureList.add(rx);

                // 生成顶点坐标,同球形左右眼
                // 生成顶点坐标,第一点
                float x = (float) (Math.sin((column + 1) * perRadius) * Math.cos(row * perRadius));
                float z = (float) (Math.sin((column + 1) * perRadius) * Math.sin(row * perRadius));
                // y is the polar axis, with y = 1 at column 0 and y = -1 at column 60. Row 0 and
                // row 120 share a position but get s = 0 and s = 1, so the texture wraps once
                // around the sphere.
                float y = (float) Math.cos((column + 1) * perRadius);
                vertexList.add(x);
                vertexList.add(y);
                vertexList.add(z);
                // 生成顶点坐标,第二点
                x = (float) (Math.sin(column * perRadius) * Math.cos(row * perRadius));
                z = (float) (Math.sin(column * perRadius) * Math.sin(row * perRadius));
                y = (float) Math.cos(column * perRadius);
                vertexList.add(x);
                vertexList.add(y);
                vertexList.add(z);

            }
        }
        // 60 × 121 × 2 = 14520 vertices; each texture list holds two floats per vertex, matching
        // what initVBOS reads.
        vertexCount = vertexList.size() / 3;
    }

    /**
     * Depends on initData: array lengths come from vertexCount and each element is read from the
     * lists.
     */
    @Override
    public void initVBOS() {
        vertexArray = new float[vertexCount * 3];
        for (int i = 0; i < vertexArray.length; i++) {
            vertexArray[i] = vertexList.get(i);
        }
        // Direct, native-order buffer, 4 bytes per float, so GL can read the data from native
        // memory.
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexArray);
        // Rewinds after put so GL starts reading at the first float.
        vertexBuffer.position(0);

        leftTextureArray = new float[vertexCount * 2];
        for (int i = 0; i < leftTextureArray.length; i++) {
            leftTextureArray[i] = leftTextureList.get(i);
        }
        leftTextureBuffer = ByteBuffer.allocateDirect(leftTextureArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        leftTextureBuffer.put(leftTextureArray);
        leftTextureBuffer.position(0);

        rightTextureArray = new float[vertexCount * 2];
        for (int i = 0; i < rightTextureArray.length; i++) {
            rightTextureArray[i] = rightTextureList.get(i);
        }
        rightTextureBuffer = ByteBuffer.allocateDirect(rightTextureArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        rightTextureBuffer.put(rightTextureArray);
        rightTextureBuffer.position(0);
    }

    /**
     * Only per-eye drawing is supported; this just logs and renders nothing.
     */
    @Override
    public void draw(float[] mMVPMatrix, int texId, float[] mSTMatrix) {
        Logger.log("没有draw方法实现,可调用drawLeftEye/drawRightEye");
    }

    /**
     * Binds leftTextureBuffer, so this eye samples the t range 0..0.5.
     */
    @Override
    public void drawLeftEye(float[] mMVPMatrix, int texId, float[] mSTMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, leftTextureBuffer);

        // texId is bound as an external OES texture on unit 0, and the sampler uniform is set to 0
        // to match that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
        // Draw the sphere
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertexCount);
        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        // Attribute arrays are disabled after the draw so this state does not carry into later
        // draws.
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    /**
     * Identical to drawLeftEye except that rightTextureBuffer supplies t in 0.5..1.
     */
    @Override
    public void drawRightEye(float[] mMVPMatrix, int texId, float[] mSTMatrix) {

        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, rightTextureBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
        // Draw the sphere
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertexCount);
        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    /**
     * Deletes the GL program, then clears, trims and nulls the three lists and drops the arrays
     * and buffers. initData adds to these lists directly, so they must be recreated before it runs
     * again.
     */
    @Override
    public void deleteProgram() {
        GLES20.glDeleteProgram(program);
        if (vertexList != null) {
            this.vertexList.clear();
            this.vertexList.trimToSize();
            this.vertexList = null;
        }
        if (leftTextureList != null) {
            this.leftTextureList.clear();
            this.leftTextureList.trimToSize();
            this.leftTextureList = null;
        }
        if (rightTextureList != null) {
            this.rightTextureList.clear();
            this.rightTextureList.trimToSize();
            this.rightTextureList = null;
        }
        this.vertexArray = null;
        this.leftTextureArray = null;
        this.rightTextureArray = null;
        this.vertexBuffer = null;
        this.leftTextureBuffer = null;
        this.rightTextureBuffer = null;

    }
}
