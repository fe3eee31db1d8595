/*
 * Builds a fixed list of six triangles and draws it in one GL_TRIANGLES call from an external OES
 * texture. Each triangle joins an apex at (0, ±radius, 0) to two points on the y = 0 plane.
 * loadHandles, buildGeometry, uploadBuffers and draw share the inherited handles, arrays and
 * buffers, so they must run in that order.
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
 * 八面体Mesh
 */
public final class OctahedronMesh extends AbstractMesh {

    /**
     * With these values insetSum = 0.0032 + 0.0024 = 0.0056 and insetStep = 0.0032. Both are fixed
     * at construction, so later edits to seamInset or edgeInset do not update them.
     */
    private float radius = 1.414214f;
    private float seamInset = 0.0032f;
    private float edgeInset = 0.0024f;
    private float insetSum = seamInset + edgeInset;
    private float insetStep = 1.0f * seamInset;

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
        // 18 vertices, three per triangle. The y = 0 points are (±1, 0, 1) and (±1, 0, 0), so
        // every vertex has z ≥ 0.
        vertexData = new float[]{
                0.0f,radius,-0.0f,
                -1.0f,0.0f,1.0f,
                1.0f,0.0f,1.0f,
                -1.0f,0.0f,1.0f,
                0.0f,-radius,0.0f,
                1.0f,0.0f,1.0f,
                0.0f,radius,0.0f,
                -1.0f,-0.0f,0.0f,
                -1.0f,0.0f,1.0f,
                -1.0f,-0.0f,0.0f,
                -0.0f,-radius,0.0f,
                -1.0f,0.0f,1.0f,
                0.0f,radius,-0.0f,
                1.0f,-0.0f,1.0f,
                1.0f,0.0f,0.0f,
                1.0f,-0.0f,1.0f,
                0.0f,-radius,-0.0f,
                1.0f,0.0f,0.0f
        };


        // One (s, t) pair per vertex, in vertexData order. The first two triangles span nearly the
        // full width in s, one in each half of t. The other four put their apex at s = 0 or s = 1.
        // Every value is pulled inward by edgeInset, insetSum or insetStep.
        texCoordData = new float[]{
                0.5f,0.5f + insetStep,
                1.0f-insetSum,1.0f-edgeInset,
                0.0f+insetSum,1.0f-edgeInset,
                1.0f-insetSum,0.0f+edgeInset,
                0.5f,0.5f - insetStep,
                0.0f+insetSum,0.0f+edgeInset,
                1.0f,0.0f + insetStep,
                1.0f,0.5f - edgeInset,
                0.5f + insetSum,0.5f - edgeInset,
                1.0f,0.5f + edgeInset,
                1.0f,1.0f - insetStep,
                0.5f + insetSum,0.5f + edgeInset,
                0.0f,0.0f + insetStep,
                0.5f - insetSum,0.5f - edgeInset,
                0.0f,0.5f - edgeInset,
                0.5f - insetSum,0.5f + edgeInset,
                0.0f,1.0f - insetStep,
                0.0f,0.5f + edgeInset
        };


        // This flips v in place, so buildGeometry must run once only.
        for (int i = 0; i < texCoordData.length; i++) {
            //将纹理坐标y倒置
            if (i % 2 != 0) {
                // Example: the first pair (0.5, 0.5032) becomes (0.5, 0.4968).
                texCoordData[i] = 1 - texCoordData[i];
            }
        }

        // 54 floats / 3 gives a vertexCount of 18.
        vertexCount = vertexData.length /3;

    }

    @Override
    public final void uploadBuffers() {

        // Four bytes per float, hence << 2, so 54 floats take 216 bytes. position(0) rewinds so GL
        // reads from the first element.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexData);
        vertexBuffer.position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(texCoordData.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoordData);
        texCoordBuffer.position(0);
    }

    /**
     * Uses the locations from loadHandles and the buffers from uploadBuffers. Texture unit 0 gets
     * the external texture, and the sampler uniform is set to 0 to match.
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
        // Both arrays are turned off after the draw, so the next draw using these locations does
        // not inherit them.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

    }
}
