/*
 * Builds a fixed list of ten triangles and draws it in one GL_TRIANGLES call, sampling an external
 * OES texture. Each triangle joins an apex at (0, ±radius, 0) to two points of the y = 0 square,
 * where x and z are in {-1, 0, 1}. loadHandles stores the shader locations in the inherited
 * fields. buildGeometry fills vertexData and texCoordData and sets vertexCount, uploadBuffers
 * copies both arrays into direct buffers, and draw binds them. The calls must run in that order,
 * because each step reads what the step before it stored.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;
import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 菱形Mesh
 */
public final class DiamondMesh extends AbstractMesh {

    /**
     * 1.414214 is about √2, the distance from the origin to a square corner such as (1, 0, 1), so
     * the two apexes lie as far from the centre as the outer corners do.
     */
    private float radius = 1.414214f;
    /**
     * The insets move texture coordinates a few thousandths inward from the borders at multiples
     * of 0.25 and 0.5. With these values halfSeam = 0.0016 + 0.0024 / 2 = 0.0028 and doubleSeam =
     * 0.0032. Both are computed once at construction, so later changes to seamInset or edgeInset
     * do not reach them.
     */
    private float seamInset = 0.0016f;
    private float edgeInset = 0.0024f;
    private float halfSeam = seamInset + edgeInset / 2.0f;
    private float doubleSeam = 2.0f * seamInset;

    /**
     * draw reads every location stored here, so this must run before the first draw.
     */
    @Override
    public final void loadHandles(GlProgram glProgram) {
        program = glProgram.getProgram();
        positionLocation = glProgram.getPositionLocation();
        stMatrixLocation = glProgram.getStMatrixLocation();
        texCoordLocation = glProgram.getTexCoordLocation();
        textureLocation = glProgram.getTextureLocation();
        projectMatrixLocation = glProgram.getProjectMatrixLocation();
    }

    @Override
    public final void buildGeometry() {
        // Three floats per vertex, and every three vertices form one triangle. Each triangle has
        // exactly one apex (0, ±radius, 0).
        vertexData = new float[]{
                0.0f, radius, -0.0f,
                0.0f, -0.0f, 1.0f,
                -1.0f, -0.0f, 1.0f,
                -1.0f, 0.0f, -1.0f,
                -1.0f, 0.0f, 1.0f,
                0.0f, -radius, 0.0f,
                0.0f, radius, 0.0f,
                -1.0f, -0.0f, -1.0f,
                1.0f, -0.0f, -1.0f,
                1.0f, 0.0f, 1.0f,
                1.0f, 0.0f, -1.0f,
                -0.0f, -radius, 0.0f,
                0.0f, radius, -0.0f,
                1.0f, -0.0f, 1.0f,
                0.0f, -0.0f, 1.0f,
                -1.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 1.0f,
                0.0f, -radius, -0.0f,
                0.0f, radius, 0.0f,
                -1.0f, -0.0f, 1.0f,
                -1.0f, -0.0f, -1.0f,
                1.0f, 0.0f, -1.0f,
                -1.0f, 0.0f, -1.0f,
                0.0f, -radius, 0.0f,
                -0.0f, radius, 0.0f,
                1.0f, -0.0f, -1.0f,
                1.0f, -0.0f, 1.0f,
                0.0f, 0.0f, 1.0f,
                1.0f, 0.0f, 1.0f,
                0.0f, -radius, -0.0f
        };
        // One (s, t) pair per vertex, in vertexData order. The nominal values lie on multiples of
        // 0.25 in s and 0.5 in t, and edgeInset, halfSeam or doubleSeam pulls them inward.
        texCoordData = new float[]{
                0.0f, 0.0f + doubleSeam,
                0.0f, 0.5f - edgeInset,
                0.25f - halfSeam, 0.5f - edgeInset,
                0.5f - halfSeam, 0.0f + edgeInset,
                0.0f + halfSeam, 0.0f + edgeInset,
                0.25f, 0.5f - doubleSeam,
                0.5f, 0.0f + doubleSeam,
                0.25f + halfSeam, 0.5f - edgeInset,
                0.75f - halfSeam, 0.5f - edgeInset,
                1.0f - halfSeam, 0.0f + edgeInset,
                0.5f + halfSeam, 0.0f + edgeInset,
                0.75f, 0.5f - doubleSeam,
                1.0f, 0.0f + doubleSeam,
                0.75f + halfSeam, 0.5f - edgeInset,
                1.0f, 0.5f - edgeInset,
                0.25f - halfSeam, 0.5f + edgeInset,
                0.0f, 0.5f + edgeInset,
                0.0f, 1.0f - doubleSeam,
                0.25f, 0.5f + doubleSeam,
                0.0f + halfSeam, 1.0f - edgeInset,
                0.5f - halfSeam, 1.0f - edgeInset,
                0.75f - halfSeam, 0.5f + edgeInset,
                0.25f + halfSeam, 0.5f + edgeInset,
                0.5f, 1.0f - doubleSeam,
                0.75f, 0.5f + doubleSeam,
                0.5f + halfSeam, 1.0f - edgeInset,
                1.0f - halfSeam, 1.0f - edgeInset,
                1.0f, 0.5f + edgeInset,
                0.75f + halfSeam, 0.5f + edgeInset,
                1.0f, 1.0f - doubleSeam
        };


        // Only odd indices, the t of each pair, become 1 - t. For example the first pair (0,
        // 0.0032) becomes (0, 0.9968). The array is recreated above on every call, so the flip is
        // applied once per build.
        for (int i = 0; i < texCoordData.length; i++) {
            //将纹理坐标y倒置
            if (i % 2 != 0) {
                texCoordData[i] = 1 - texCoordData[i];
            }
        }

        // 90 floats / 3 = 30 vertices, which is ten triangles.
        vertexCount = vertexData.length / 3;

    }

    @Override
    public final void uploadBuffers() {
        // << 2 turns a float count into bytes, 4 per float, so 90 floats need 360 bytes.
        // position(0) rewinds after put, because the GL call reads from the buffer's current
        // position.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexData);
        vertexBuffer.position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(texCoordData.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoordData);
        texCoordBuffer.position(0);
    }

    /**
     * Activates texture unit 0, binds the external texture to it and sets the sampler uniform to 0
     * to match. Then it uploads both matrices and draws all vertexCount vertices from the buffers
     * made by uploadBuffers.
     */
    @Override
    public final void draw(float[] projectMatrix, int textureId, float[] stMatrix) {
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, projectMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, stMatrix, 0);
        GLES10.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
        // Disabling both arrays after drawing leaves neither enabled for the next draw that uses
        // these locations.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

    }

}
