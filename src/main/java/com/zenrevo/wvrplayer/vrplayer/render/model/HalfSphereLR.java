/*
 * Builds half of a unit sphere, with azimuth running from 0 to π, and draws it once per eye from a
 * left-right stereo frame held in an external OES texture. initData computes the positions and two
 * sets of texture coordinates into lists, and initVBOS copies them into direct float buffers.
 * drawLeftEye and drawRightEye feed those buffers to the shader locations captured by
 * loadShaderProgram. Both eyes share one vertex buffer and differ only in which half of S they
 * sample. The calls must come in that order, and deleteProgram releases the program and all
 * geometry.
 */
package com.zenrevo.wvrplayer.vrplayer.render.model;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.model.base.BaseStereoModel;
import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 全景图球形类
 * 左右格式
 */
public class HalfSphereLR extends BaseStereoModel {
    /**
     * Number of polar bands; each band becomes one triangle strip.
     */
    private int perVertexW = 60;// 将球横向均分n份
    /**
     * Number of azimuth steps, which also sets the angle step used for both angles.
     */
    private int perVertexH = 60;// 将球纵向均分n份
    /**
     * π/60 ≈ 0.0524 rad (3°). Sixty polar steps cover 0..π, and b = 0..60 covers azimuth 0..π,
     * which yields a half sphere.
     */
    private double perRadius = Math.PI / (float) perVertexH; // 每一份对应的弧度
    private double perW = 1.0f / perVertexW; // 每一份对应的纹理宽度
    private double perH = 1.0f / perVertexH; // 每一份对应的纹理高度
    /**
     * 61 azimuth steps × 2 vertices = 122 per strip. This is computed from perVertexW while
     * initData's inner loop runs perVertexH + 1 times, so the two counts must stay equal for the
     * strips to line up with the data.
     */
    private int vertexCountPerStrip = (perVertexW + 1) * 2;


    /**
     * Copies the program and its attribute and uniform locations; both draw methods read them, so
     * this must run before drawing.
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

    @Override
    public void initData() {
        // For each band a and azimuth step b, two vertices are emitted, first on ring a+1 and then
        // on ring a, so consecutive pairs zigzag across the band as a triangle strip.
        for (int a = 0; a < perVertexW; a++) {
            for (int b = 0; b <= perVertexH; b++) {
                float w1_l = (float) ((a + 1) * perW);
                // S comes from azimuth and is halved into [0, 0.5]; T comes from the ring. For
                // example, b = 60 gives S = 0.5, and a+1 = 30 gives T = 0.5. S is stored before T.
                float h1_l = (float) (b * perH) / 2;
                float w2_l = (float) (a * perW);
                float h2_l = (float) (b * perH) / 2;
                leftTextureList.add(h1_l);
                leftTextureList.add(w1_l);
                leftTextureList.add(h2_l);
                leftTextureList.add(w2_l);

                float w1_r = (float) ((a + 1) * perW);
                // The right eye uses the same mapping shifted by 0.5 in S, so b = 0..60 spans S
                // from 0.5 to 1.0.
                float h1_r = (float) (b * perH) / 2 + 0.5f;
                float w2_r = (float) (a * perW);
                float h2_r = (float) (b * perH) / 2 + 0.5f;
                rightTextureList.add(h1_r);
                rightTextureList.add(w1_r);
                rightTextureList.add(h2_r);
                rightTextureList.add(w2_r);

                float x1 = (float) (Math.sin((a + 1) * perRadius) * Math.cos(b * perRadius));
                float y1 = (float) (Math.sin((a + 1) * perRadius) * Math.sin(b * perRadius));
                float z1 = (float) (Math.cos((a + 1) * perRadius));
                float x2 = (float) (Math.sin(a * perRadius) * Math.cos(b * perRadius));
                float y2 = (float) (Math.sin(a * perRadius) * Math.sin(b * perRadius));
                float z2 = (float) (Math.cos(a * perRadius));
                // Stored as (x, z, y), so the polar axis becomes GL's Y axis: ring 0 sits at y =
                // +1 and ring 60 at y = −1.
                vertexList.add(x1);
                vertexList.add(z1);
                vertexList.add(y1);
                vertexList.add(x2);
                vertexList.add(z2);
                vertexList.add(y2);
            }
        }
        // 60 bands × 61 steps × 2 = 7320 vertices.
        vertexCount = vertexList.size() / 3;
    }

    @Override
    public void initVBOS() {
        // Needs initData first, since vertexCount and the lists come from it.
        vertexArray = new float[vertexCount * 3];
        for (int i = 0; i < vertexArray.length; i++) {
            vertexArray[i] = vertexList.get(i);
        }
        // Direct native-order memory is what glVertexAttribPointer reads. position(0) makes it
        // start at the first float.
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexArray);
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

    @Override
    public void draw(float[] mMVPMatrix, int mTextureDataHandle, float[] mSTMatrix) {
    }

    @Override
    public void drawLeftEye(float[] mMVPMatrix, int mTextureDataHandle, float[] mSTMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, leftTextureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureDataHandle);
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
        // One 122-vertex strip per band, starting at 0, 122, … 7198, for 60 calls in all. Separate
        // calls keep the end of one band from being joined to the start of the next by stray
        // triangles.
        for (int i = 0; i < vertexCount; i += vertexCountPerStrip) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, vertexCountPerStrip);
        }
        // Attributes are turned off so that later draws with other buffers don't inherit them.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    @Override
    public void drawRightEye(float[] mMVPMatrix, int mTextureDataHandle, float[] mSTMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, rightTextureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureDataHandle);
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
        // Same strip walk as the left eye; only the texture buffer differs.
        for (int i = 0; i < vertexCount; i += vertexCountPerStrip) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, vertexCountPerStrip);
        }
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    @Override
    public void deleteProgram() {
        // Must run on the GL thread with the context current. Afterwards the lists are null, so
        // initData cannot refill this instance.
        GLES20.glDeleteProgram(program);
        if (vertexList != null) {
            vertexList.clear();
            vertexList.trimToSize();
            vertexList = null;
        }
        if (leftTextureList != null) {
            leftTextureList.clear();
            leftTextureList.trimToSize();
            leftTextureList = null;
        }
        if (rightTextureList != null) {
            rightTextureList.clear();
            rightTextureList.trimToSize();
            rightTextureList = null;
        }
        vertexArray = null;
        leftTextureArray = null;
        rightTextureArray = null;
        vertexBuffer = null;
        leftTextureBuffer = null;
        rightTextureBuffer = null;
    }
}
