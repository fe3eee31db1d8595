/*
 * Builds a ten-triangle double pyramid over the square with x and z in [-1, 1], plus per-eye
 * texture tables over one external OES texture. The left eye reads u 0 to 0.5 and the right eye
 * reads u 0.5 to 1, and each half is split into two rows of five triangles. buildGeometry must run
 * before uploadBuffers, and both of those, plus loadHandles, must run before the eye draws. The
 * eye draws share the program, vertices and texture and differ only in the coordinate buffer they
 * bind.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractStereoMesh;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 此类创建一个视频播放场景网格,左右眼各用贴图的左右一半,每一半再分上下两行
 */
public final class OctaMesh extends AbstractStereoMesh {

    /**
     * Only edgeOffset and doubleInset below are read by the texture tables.
     */
    // vertex positions, three floats a vertex
    private float[] vertices;
    /**
     * Apex height: each corner-to-apex edge is sqrt(1 + 2 + 1) = 2 long, equal to a base edge, so
     * every face of the pyramid pair is equilateral.
     */
    private float sqrt2 = 1.414214f; // 2的平方根
    private float inset = 0.0008f; // 纹理坐标内缩单位
    private float gap = 0.0024f; // 纹理坐标边缘间距
    /**
     * 0.0008 + 0.0024 / 4 = 0.0014 is how far some base-vertex u values are moved in from a
     * multiple of 0.125. inset and gap must stay declared above, because this initializer reads
     * them.
     */
    private float edgeOffset = inset + (gap / 4);
    /**
     * 0.0008 * 4 = 0.0032 is applied only to the v of the ten apex vertices; base-vertex v values
     * use gap.
     */
    private float doubleInset = inset * 4;

    /**
     * Stores the program id and the locations in inherited fields that both eye draws read, so it
     * runs before them.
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

    /**
     * Fills the arrays that uploadBuffers copies and sets vertexCount.
     */
    @Override
    public final void buildGeometry() {
        // Five triangles have their apex at y = sqrt2 and five at y = -sqrt2, and they circle the
        // square's edges. The z = 1 edge is split at (0, 0, 1), so each of the two front faces
        // becomes two triangles, turning eight faces into ten.
        vertices = new float[] {
                // 各三角形的顶点坐标,每3个数一个顶点
                0.0f, sqrt2, -0.0f,
                0.0f, -0.0f, 1.0f,
                -1.0f, -0.0f, 1.0f,
                -1.0f, 0.0f, -1.0f,
                -1.0f, 0.0f, 1.0f,
                0.0f, -sqrt2, 0.0f,
                0.0f, sqrt2, 0.0f,
                -1.0f, -0.0f, -1.0f,
                1.0f, -0.0f, -1.0f,
                1.0f, 0.0f, 1.0f,
                1.0f, 0.0f, -1.0f,
                -0.0f, -sqrt2, 0.0f,
                0.0f, sqrt2, -0.0f,
                1.0f, -0.0f, 1.0f,
                0.0f, -0.0f, 1.0f,
                -1.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 1.0f,
                0.0f, -sqrt2, -0.0f,
                0.0f, sqrt2, 0.0f,
                -1.0f, -0.0f, 1.0f,
                -1.0f, -0.0f, -1.0f,
                1.0f, 0.0f, -1.0f,
                -1.0f, 0.0f, -1.0f,
                0.0f, -sqrt2, 0.0f,
                -0.0f, sqrt2, 0.0f,
                1.0f, -0.0f, -1.0f,
                1.0f, -0.0f, 1.0f,
                0.0f, 0.0f, 1.0f,
                1.0f, 0.0f, 1.0f,
                0.0f, -sqrt2, -0.0f,
        };

        // One (u, v) pair per vertex, in vertex order, with u in [0, 0.5]. Before the flip,
        // triangles 1 to 5 fill v 0 to 0.5 and triangles 6 to 10 fill v 0.5 to 1. Each row runs
        // front-left half, left, back, right, front-right half, alternating upward and downward
        // triangles. The two end triangles are therefore 0.125 wide and the middle three are 0.25
        // wide.
        texCoordsLeft = new float[] {
                0.0f, 0.0f + this.doubleInset,
                0.0f, 0.5f - this.gap,
                0.125f - this.edgeOffset, 0.5f - this.gap,
                0.25f - this.edgeOffset, 0.0f + this.gap,
                0.0f + this.edgeOffset, 0.0f + this.gap,

                0.125f, 0.5f - this.doubleInset,
                0.25f, 0.0f + this.doubleInset,
                0.125f + this.edgeOffset, 0.5f - this.gap,
                0.375f - this.edgeOffset, 0.5f - this.gap,
                0.5f - this.edgeOffset, 0.0f + this.gap,
                0.25f + this.edgeOffset, 0.0f + this.gap,

                0.375f, 0.5f - this.doubleInset,
                0.5f, 0.0f + this.doubleInset,
                0.375f + this.edgeOffset, 0.5f - this.gap,
                0.5f, 0.5f - this.gap,
                0.125f - this.edgeOffset, 0.5f + this.gap,
                0.0f, 0.5f + this.gap,
                0.0f, 1.0f - this.doubleInset,
                0.125f, 0.5f + this.doubleInset,
                0.0f + this.edgeOffset, 1.0f - this.gap,
                0.25f - this.edgeOffset, 1.0f - this.gap,
                0.375f - this.edgeOffset, 0.5f + this.gap,
                0.125f + this.edgeOffset, 0.5f + this.gap,
                0.25f, 1.0f - this.doubleInset,
                0.375f, 0.5f + this.doubleInset,
                0.25f + this.edgeOffset, 1.0f - this.gap,
                0.5f - this.edgeOffset, 1.0f - this.gap,
                0.5f, 0.5f + this.gap,
                0.375f + this.edgeOffset, 0.5f + this.gap,
                0.5f, 1.0f - this.doubleInset,
        };

        // Each pair is the left pair with u raised by 0.5 and v unchanged; for example (0.125,
        // 0.4968) becomes (0.625, 0.4968).
        texCoordsRight = new float[] {
                0.5f, 0.0f + this.doubleInset,
                0.5f, 0.5f - this.gap,
                0.625f - this.edgeOffset, 0.5f - this.gap,
                0.75f - this.edgeOffset, 0.0f + this.gap,
                0.5f + this.edgeOffset, 0.0f + this.gap,

                0.625f, 0.5f - this.doubleInset,
                0.75f, 0.0f + this.doubleInset,
                0.625f + this.edgeOffset, 0.5f - this.gap,
                0.875f - this.edgeOffset, 0.5f - this.gap,
                1.0f - this.edgeOffset, 0.0f + this.gap,
                0.75f + this.edgeOffset, 0.0f + this.gap,

                0.875f, 0.5f - this.doubleInset,
                1.0f, 0.0f + this.doubleInset,
                0.875f + this.edgeOffset, 0.5f - this.gap,
                1.0f, 0.5f - this.gap,
                0.625f - this.edgeOffset, 0.5f + this.gap,
                0.5f, 0.5f + this.gap,
                0.5f, 1.0f - this.doubleInset,
                0.625f, 0.5f + this.doubleInset,
                0.5f + this.edgeOffset, 1.0f - this.gap,
                0.75f - this.edgeOffset, 1.0f - this.gap,
                0.875f - this.edgeOffset, 0.5f + this.gap,
                0.625f + this.edgeOffset, 0.5f + this.gap,
                0.75f, 1.0f - this.doubleInset,
                0.875f, 0.5f + this.doubleInset,
                0.75f + this.edgeOffset, 1.0f - this.gap,
                1.0f - this.edgeOffset, 1.0f - this.gap,
                1.0f, 0.5f + this.gap,
                0.875f + this.edgeOffset, 0.5f + this.gap,
                1.0f, 1.0f - this.doubleInset,
        };
        // 翻转纹理纵坐标
        for (int i = 0; i < texCoordsLeft.length; i++) {
            // Odd indices hold v. Mirroring them swaps the rows, so triangles 1 to 5 end up on v
            // 0.5 to 1 and triangles 6 to 10 on v 0 to 0.5.
            if (i % 2 != 0) {
                // For example, the first apex v of 0.0032 becomes 0.9968, and a base v of 1 -
                // 0.0024 becomes 0.0024, so the margins keep their size.
                texCoordsLeft[i] = 1.0f - texCoordsLeft[i];
            }
        }

        for (int i = 0; i < texCoordsRight.length; i++) {
            // The right table is flipped the same way, so both eyes keep the same row order and
            // differ only in u.
            if (i % 2 != 0) {
                texCoordsRight[i] = 1.0f - texCoordsRight[i];
            }
        }

        // 90 / 3 = 30 vertices, which makes ten triangles. Each texture table holds 60 floats, two
        // per vertex, to match.
        vertexCount = vertices.length / 3;
    }

    /**
     * Copies each array into a direct, native-order buffer at 4 bytes a float, as the GLES20
     * pointer calls need.
     */
    @Override
    public final void uploadBuffers() {
        vertexBuffer = ByteBuffer
                .allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices);
        // put leaves the position at the end; rewinding it lets glVertexAttribPointer read from
        // the first float.
        vertexBuffer.position(0);
        texCoordBufferLeft = ByteBuffer
                .allocateDirect(texCoordsLeft.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBufferLeft.put(texCoordsLeft);
        texCoordBufferLeft.position(0);

        texCoordBufferRight = ByteBuffer
                .allocateDirect(texCoordsRight.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBufferRight.put(texCoordsRight);
        texCoordBufferRight.position(0);
    }

    /**
     * Draws nothing and only logs, because this mesh is rendered per eye.
     */
    @Override
    final public void draw(float[] projectMatrix, int textureId, float[] stMatrix) {
        Logger.log("没有draw方法实现,可调用drawLeftEye/drawRightEye");
    }

    /**
     * Binds positions (3 floats) and left-eye coordinates (2 floats), both tightly packed, sets
     * the texture and matrices, then draws all vertexCount vertices as triangles.
     */
    @Override
    public final void drawLeftEye(float[] projectMatrix, int textureId, float[] stMatrix) {
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 3,
                GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2,
                GLES20.GL_FLOAT, false, 0, texCoordBufferLeft);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // textureId goes on the external OES target of unit 0, so the shader's sampler must be
        // samplerExternalOES; the uniform is set to that unit.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLocation, 0);

        // OpenGL ES 2.0 accepts only transpose false, so both matrices are 16 column-major floats
        // read from offset 0.
        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1,
                false, projectMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1,
                false, stMatrix, 0);

        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, vertexCount);
        // Disabling both arrays keeps them from staying on for later draws with other buffers.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    /**
     * Runs the same steps as drawLeftEye; only texCoordBufferRight differs, and it selects the u
     * 0.5 to 1 half of the same texture.
     */
    @Override
    public final void drawRightEye(float[] projectMatrix, int textureId, float[] stMatrix) {
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 3,
                GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2,
                GLES20.GL_FLOAT, false, 0, texCoordBufferRight);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1,
                false, projectMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1,
                false, stMatrix, 0);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }
}
