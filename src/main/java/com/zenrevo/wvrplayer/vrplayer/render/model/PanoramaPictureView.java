/*
 * Builds a unit sphere as one triangle strip and draws it with a 2D texture wrapped over it.
 * loadShaderProgram copies the shader's program and handles, initData fills the vertex and texture
 * lists, initVBOS moves them into direct buffers, and drawView draws them each frame.
 * deleteProgram frees the program and drops all of that data, so those three steps must run again
 * before the next drawView.
 */
package com.zenrevo.wvrplayer.vrplayer.render.model;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.model.base.BaseModel;
import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * 全景view
 */

public class PanoramaPictureView extends BaseModel {
    private int perVertexW = 60;
    private int perVertexH = 120;
    /**
     * One 3° step (2π / 120) serves both angles: 120 steps circle the equator and 60 bands span
     * 180° from pole to pole. That holds only while perVertexH is twice perVertexW, and these
     * derived values are set once at construction, so they don't follow later changes to the
     * counts.
     */
    private double perRadius = (2 * Math.PI) / (float) perVertexH;
	private double perW = 1f / perVertexW;
	private double perH = 1f / perVertexH;

    public PanoramaPictureView(Context context) {
    }

    @Override
    public void loadShaderProgram(BaseShader mShader) {
        program = mShader.getmShaderProgram();
        mPositionHandle = mShader.getmPositionHandle();
        mTextureCoordinateHandle = mShader.getmTextureCoordinateHandle();
        mTextureHandle = mShader.getmTextureHandle();
        mMVPMatrixHandle = mShader.getmMVPMatrixHandle();
    }

    @Override
    public void initData() {
        // deleteProgram drops the lists; a rebuild after it starts new ones
        if (vertexList == null) {
            vertexList = new ArrayList<>();
            textureList = new ArrayList<>();
        }
        // 顶点坐标数组
        float i, j;
        // Band w lies between polar steps w and w + 1. Each column emits the lower-ring vertex
        // first, then the upper one, so successive pairs zigzag down the band as one strip.
        for (int w = 0; w < perVertexW; w++) {
            // h runs to perVertexH inclusive, so the last column repeats the first column's
            // position at 2π but carries u = 1 instead of 0.
            for (int h = 0; h <= perVertexH; h++) {
                // 球面坐标 z轴 x y
                float x1, y1, z1;
                float x2, y2, z2;
                // 纹理坐标（屏幕坐标系，左上角为 0 0）
                i = (float) (w + 1) * (float) perW;
                j = (float) (h) * (float) perH;
                // Stored as (u, v) = (h / 120, band / 60), in the same order as the vertex pair
                // below, so texture entry k belongs to vertex k.
                textureList.add(j);
                textureList.add(i);
                i = (float) w * (float) perW;
                j = (float) h * (float) perH;
                textureList.add(j);
                textureList.add(i);

                // 顶点坐标（球面坐标到直角坐标）
                x1 = (float) (Math.sin(((w + 1) * perRadius))
                        * Math.cos(h * perRadius));
                z1 = (float) (Math.sin(((w + 1) * perRadius))
                        * Math.sin(h * perRadius));
                // y is the polar axis, from cos 0 = 1 at the top (v = 0) to cos π = -1 at the
                // bottom (v = 1). For example, w = 29, h = 30 gives polar and azimuth angles of
                // 90°, so the first vertex is about (0, 0, 1).
                y1 = (float) Math.cos(((w + 1) * perRadius));
                x2 = (float) (Math.sin((w * perRadius))
                        * Math.cos(h * perRadius));
                z2 = (float) (Math.sin((w * perRadius))
                        * Math.sin(h * perRadius));
                y2 = (float) Math.cos((w * perRadius));
                vertexList.add(x1);
                vertexList.add(y1);
                vertexList.add(z1);
                vertexList.add(x2);
                vertexList.add(y2);
                vertexList.add(z2);
            }
        }

        // 60 × 121 × 2 = 14520 vertices. A second initData before deleteProgram appends to the
        // existing lists and doubles this count.
        vertexCount = vertexList.size() / 3;
    }

    @Override
    public void initVBOS() {
        // Needs initData since the last deleteProgram. The direct, native-order buffers hold 4
        // bytes per float and are rewound after put, so GL reads from the first vertex.
        vertexArray = new float[vertexCount * 3];
        for (int i = 0; i < vertexArray.length; i++) {
            vertexArray[i] = vertexList.get(i);
        }
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);

        textureArray = new float[vertexCount * 2];
        for (int i = 0; i < textureArray.length; i++) {
            textureArray[i] = textureList.get(i);
        }
        textureBuffer = ByteBuffer.allocateDirect(textureArray.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(textureArray);
        textureBuffer.position(0);
    }

    @Override
    public void draw(float[] mMVPMatrix, int texture, float[] mSTMatrix) {
    }

    /**
     * texture must be a GL_TEXTURE_2D name; it is bound on unit 0 to match the sampler value 0. No
     * ST matrix is uploaded, so this path needs no ST handle.
     */
    public void drawView(float[] mMVPMatrix, int texture) {
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES10.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    @Override
    public void deleteProgram() {
        // GL calls need the thread that holds the GL context. Afterwards, program still holds the
        // deleted id.
        GLES20.glDeleteProgram(program);
        if (vertexList != null) {
            vertexList.clear();
            vertexList.trimToSize();
            vertexList = null;
        }
        if (textureList != null) {
            textureList.clear();
            textureList.trimToSize();
            textureList = null;
        }
        vertexArray = null;
        textureArray = null;
        vertexBuffer = null;
        textureBuffer = null;
    }
}
