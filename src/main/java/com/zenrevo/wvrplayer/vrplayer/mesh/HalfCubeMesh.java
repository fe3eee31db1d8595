/*
 * Builds a six-triangle mesh and per-eye texture tables that split one external OES texture by v,
 * and draws it with OpenGL ES 2.0. Before the flip in buildGeometry, the left eye reads v 0 to 0.5
 * and the right eye reads v 0.5 to 1, each across all of u. buildGeometry must run before
 * uploadBuffers, and both of those, plus loadHandles, must run before the eye draws. The eye draws
 * share the program, vertices and texture and differ only in the coordinate buffer they bind.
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
 * 此类创建一个视频播放场景网格,使用上下模式贴图
 */
public final class HalfCubeMesh extends AbstractStereoMesh {
    /**
     * Only edgeOffset and doubleInset below are read by the texture tables.
     */
    // vertex positions, three floats a vertex
    private float[] vertices;
    /**
     * Every triangle has one apex at y = +sqrt2 or -sqrt2, and its other two vertices lie on y =
     * 0.
     */
    private float sqrt2 = 1.414214f; // 2的平方根
    private float inset = 0.0032f; // 纹理坐标内缩单位
    private float gap = 0.0012f; // 纹理坐标边缘间距
    /**
     * 0.0032 + 0.0012 / 0.5 = 0.0056 is how far some base-vertex u values are moved in from 0, 0.5
     * or 1. inset and gap must stay declared above, because this initializer reads them.
     */
    private float edgeOffset = inset + (gap / 0.5f);
    /**
     * 0.0032 * 0.5 = 0.0016 is applied only to the v of the six apex vertices; base-vertex v
     * values use gap.
     */
    private float doubleInset = inset * 0.5f;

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
        // Upper and lower triangle pairs meet along z = 1 for x from -1 to 1 (triangles 1 and 2),
        // along x = -1 (triangles 3 and 4) and along x = 1 (triangles 5 and 6), the last two for z
        // 0 to 1.
        vertices = new float[] {
                // 各三角形的顶点坐标,每3个数一个顶点
                0.0f, sqrt2, -0.0f,
                -1.0f, 0.0f, 1.0f,
                1.0f, 0.0f, 1.0f,
                -1.0f, 0.0f, 1.0f,
                0.0f, -sqrt2, 0.0f,
                1.0f, 0.0f, 1.0f,
                0.0f, sqrt2, 0.0f,
                -1.0f, -0.0f, 0.0f,
                -1.0f, 0.0f, 1.0f,
                -1.0f, -0.0f, 0.0f,
                -0.0f, -sqrt2, 0.0f,
                -1.0f, 0.0f, 1.0f,
                0.0f, sqrt2, -0.0f,
                1.0f, -0.0f, 1.0f,
                1.0f, 0.0f, 0.0f,
                1.0f, -0.0f, 1.0f,
                0.0f, -sqrt2, -0.0f,
                1.0f, 0.0f, 0.0f,
        };

        // One (u, v) pair per vertex, in vertex order. Triangles 1 and 2 span u 0 to 1, with
        // apexes near (0.5, 0.25) and bases near v 0.5 and v 0. Triangles 3 and 4 use u 0.5 to 1,
        // and triangles 5 and 6 use u 0 to 0.5, with apexes near v 0 and v 0.5 and a shared base
        // at v 0.25 ± gap.
        texCoordsLeft = new float[] {
                0.5f, 0.25f + this.doubleInset,
                1.0f - this.edgeOffset, 0.5f - this.gap,
                0.0f + this.edgeOffset, 0.5f - this.gap,
                1.0f - this.edgeOffset, 0.0f + this.gap,

                0.5f, 0.25f - this.doubleInset,
                0.0f + this.edgeOffset, 0.0f + this.gap,
                1.0f, 0.0f + this.doubleInset,

                1.0f, 0.25f - this.gap,
                0.5f + this.edgeOffset, 0.25f - this.gap,
                1.0f, 0.25f + this.gap,
                1.0f, 0.5f - this.doubleInset,

                0.5f + this.edgeOffset, 0.25f + this.gap,
                0.0f, 0.0f + this.doubleInset,
                0.5f - this.edgeOffset, 0.25f - this.gap,

                0.0f, 0.25f - this.gap,
                0.5f - this.edgeOffset, 0.25f + this.gap,
                0.0f, 0.5f - this.doubleInset,
                0.0f, 0.25f + this.gap,
        };

        // Each pair is the left pair with v raised by 0.5 and u unchanged; for example (0.5,
        // 0.2516) becomes (0.5, 0.7516).
        texCoordsRight = new float[] {
                0.5f, 0.75f + this.doubleInset,
                1.0f - this.edgeOffset, 1.0f - this.gap,
                0.0f + this.edgeOffset, 1.0f - this.gap,
                1.0f - this.edgeOffset, 0.5f + this.gap,

                0.5f, 0.75f - this.doubleInset,
                0.0f + this.edgeOffset, 0.5f + this.gap,
                1.0f, 0.5f + this.doubleInset,

                1.0f, 0.75f - this.gap,
                0.5f + this.edgeOffset, 0.75f - this.gap,
                1.0f, 0.75f + this.gap,
                1.0f, 1.0f - this.doubleInset,

                0.5f + this.edgeOffset, 0.75f + this.gap,
                0.0f, 0.5f + this.doubleInset,
                0.5f - this.edgeOffset, 0.75f - this.gap,

                0.0f, 0.75f - this.gap,
                0.5f - this.edgeOffset, 0.75f + this.gap,
                0.0f, 1.0f - this.doubleInset,
                0.0f, 0.75f + this.gap,
        };
        // 翻转纹理纵坐标
        for (int i = 0; i < texCoordsLeft.length; i++) {
            // Only odd indices, which hold the v values, are mirrored. This moves the left table
            // to v 0.5 to 1 and the right table to v 0 to 0.5.
            if (i % 2 != 0) {
                // For example, the first left v of 0.2516 becomes 0.7484, and a base v of 0.5 -
                // 0.0012 becomes 0.5012.
                texCoordsLeft[i] = 1.0f - texCoordsLeft[i];
            }
        }

        for (int i = 0; i < texCoordsRight.length; i++) {
            if (i % 2 != 0) {
                texCoordsRight[i] = 1.0f - texCoordsRight[i];
            }
        }

        // 54 / 3 = 18 vertices; each texture table holds 36 floats, two per vertex, to match.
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
        // Rewinds after put so that glVertexAttribPointer starts at the first float.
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
     * Draws nothing and only logs; rendering goes through the two eye methods.
     */
    @Override
    final public void draw(float[] projectMatrix, int textureId, float[] stMatrix) {
        Logger.log("没有draw方法实现,可调用drawLeftEye/drawRightEye");
    }

    /**
     * Binds positions (3 floats) and left-eye coordinates (2 floats), both tightly packed, then
     * draws vertexCount vertices as triangles.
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
        // textureId sits on the external OES target of unit 0, so the shader needs a
        // samplerExternalOES, whose uniform is set to unit 0 here.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLocation, 0);

        // OpenGL ES 2.0 accepts only transpose false, so each matrix is 16 column-major floats
        // read from offset 0.
        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1,
                false, projectMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1,
                false, stMatrix, 0);

        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, vertexCount);
        // Disables both arrays so that they do not stay enabled for later draws with other
        // buffers.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    /**
     * Identical to drawLeftEye, except that texCoordBufferRight selects the other v half of the
     * same texture.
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
