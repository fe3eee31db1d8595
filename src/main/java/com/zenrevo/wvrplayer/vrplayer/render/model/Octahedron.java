/*
 * Renders a single non-stereo view by mapping an external OES texture onto an octahedron with
 * apexes at y = ±√2 and equator corners at (±1, 0, ±1). initData fills fixed position and texture
 * arrays, and initVBOS wraps them in direct buffers. draw binds those buffers and the shader
 * locations from loadShaderProgram and renders them as independent triangles. deleteProgram frees
 * the program and drops the arrays and buffers.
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
 * 全景图2D模式
 */
public class Octahedron extends BaseModel {
    /**
     * ≈ √2, the distance from the centre to each equator corner, so the apexes sit as far out as
     * the corners.
     */
    public float GEN2 = 1.414214f;
    public float offset_short = 0.0016f;
    public float offset_long = 0.0024f;
    /**
     * Evaluates to offset_short + offset_long / 2 = 0.0016 + 0.0012 = 0.0028. It is computed once
     * at construction, so later changes to offset_short or offset_long don't update it or
     * offset_n.
     */
    public float offset_m = (offset_short + offset_long / 2);
    /**
     * 2 × 0.0016 = 0.0032.
     */
    public float offset_n = (2 * offset_short);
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
        // Ten triangles, three vertices each. Odd groups meet at the top apex and even groups at
        // the bottom. The z = +1 edge is split at (0, 0, 1) so the faces can unroll into two rows
        // of five.
        vertexArray = new float[]{
                // X, Y, Z
                0.0f, GEN2, -0.0f,
                0.0f, -0.0f, 1.0f,
                -1.0f, -0.0f, 1.0f,

                -1.0f, 0.0f, -1.0f,
                -1.0f, 0.0f, 1.0f,
                0.0f, -GEN2, 0.0f,

                0.0f, GEN2, 0.0f,
                -1.0f, -0.0f, -1.0f,
                1.0f, -0.0f, -1.0f,

                1.0f, 0.0f, 1.0f,
                1.0f, 0.0f, -1.0f,
                -0.0f, -GEN2, 0.0f,

                0.0f, GEN2, -0.0f,
                1.0f, -0.0f, 1.0f,
                0.0f, -0.0f, 1.0f,

                -1.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 1.0f,
                0.0f, -GEN2, -0.0f,

                0.0f, GEN2, 0.0f,
                -1.0f, -0.0f, 1.0f,
                -1.0f, -0.0f, -1.0f,

                1.0f, 0.0f, -1.0f,
                -1.0f, 0.0f, -1.0f,
                0.0f, -GEN2, 0.0f,

                -0.0f, GEN2, 0.0f,
                1.0f, -0.0f, -1.0f,
                1.0f, -0.0f, 1.0f,

                0.0f, 0.0f, 1.0f,
                1.0f, 0.0f, 1.0f,
                0.0f, -GEN2, -0.0f
        };
        // One S,T pair per vertex, in vertexArray's order. Groups 1–5 lie in T 0..0.5 and groups
        // 6–10 in T 0.5..1, with corners on a 0.25 step in S. Each corner is moved slightly toward
        // its triangle's interior. For example, group 1 becomes (0, 0.0032), (0, 0.4976), (0.2472,
        // 0.4976) instead of (0, 0), (0, 0.5), (0.25, 0.5).
        textureArray = new float[]{
                // S, T
                0.0f, 0.0f + offset_n,
                0.0f, 0.5f - offset_long,
                0.25f - offset_m, 0.5f - offset_long,

                0.5f - offset_m, 0.0f + offset_long,
                0.0f + offset_m, 0.0f + offset_long,
                0.25f, 0.5f - offset_n,

                0.5f, 0.0f + offset_n,
                0.25f + offset_m, 0.5f - offset_long,
                0.75f - offset_m, 0.5f - offset_long,

                1.0f - offset_m, 0.0f + offset_long,
                0.5f + offset_m, 0.0f + offset_long,
                0.75f, 0.5f - offset_n,

                1.0f, 0.0f + offset_n,
                0.75f + offset_m, 0.5f - offset_long,
                1.0f, 0.5f - offset_long,

                0.25f - offset_m, 0.5f + offset_long,
                0.0f, 0.5f + offset_long,
                0.0f, 1.0f - offset_n,

                0.25f, 0.5f + offset_n,
                0.0f + offset_m, 1.0f - offset_long,
                0.5f - offset_m, 1.0f - offset_long,

                0.75f - offset_m, 0.5f + offset_long,
                0.25f + offset_m, 0.5f + offset_long,
                0.5f, 1.0f - offset_n,

                0.75f, 0.5f + offset_n,
                0.5f + offset_m, 1.0f - offset_long,
                1.0f - offset_m, 1.0f - offset_long,

                1.0f, 0.5f + offset_long,
                0.75f + offset_m, 0.5f + offset_long,
                1.0f, 1.0f - offset_n
        };
        // 90 floats / 3 = 30 vertices.
        vertexCount = vertexArray.length / 3;
    }

    @Override
    public void initVBOS() {
        // Needs initData first; after deleteProgram, initData must run again because the arrays
        // are nulled.
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);

        textureBuffer = ByteBuffer.allocateDirect(textureArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(textureArray);
        textureBuffer.position(0);
    }

    @Override
    public void draw(float[] mMVPMatrix, int mTextureDataHandle, float[] mSTMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureDataHandle);
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
        // All 30 vertices are drawn as ten separate triangles with no indices, so shared corners
        // are repeated in both arrays.
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    @Override
    public void deleteProgram() {
        // Must run on the GL thread with the context current. vertexCount is left as is, so
        // drawing afterwards would read null buffers.
        GLES20.glDeleteProgram(program);
        vertexArray = null;
        textureArray = null;
        vertexBuffer = null;
        textureBuffer = null;
    }
}
