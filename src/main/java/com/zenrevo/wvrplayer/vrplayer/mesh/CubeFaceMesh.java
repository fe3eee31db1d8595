/*
 * Builds a six-triangle mesh and per-eye texture tables over one external OES texture, and draws
 * it with OpenGL ES 2.0. The left eye reads u 0 to 0.5 and the right eye reads u 0.5 to 1.
 * buildGeometry must run before uploadBuffers. Both of those, and loadHandles, must run before the
 * eye draws, which read the stored buffers and locations. The two eye draws share the program,
 * vertices and texture, and differ only in the coordinate buffer they bind.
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
 * 此类创建一个视频播放场景网格,使用立体左右模式贴图
 */
public final class CubeFaceMesh extends AbstractStereoMesh {

    /**
     * Only edgeOffset and doubleInset below are read by the texture tables; these three fields
     * only feed them.
     */
    // vertex positions, three floats a vertex
    private float[] vertices;
    /**
     * Every triangle has one apex at y = +sqrt2 or -sqrt2, and its other two vertices lie on the
     * plane y = 0.
     */
    private float sqrt2 = 1.414214f; // 2的平方根
    private float inset = 0.0016f; // 纹理坐标内缩单位
    private float gap = 0.0024f; // 纹理坐标边缘间距
    /**
     * 0.0016 + 0.0024 / 2 = 0.0028 is how far some base-vertex u values are moved in from 0, 0.25
     * or 0.5. inset and gap must stay declared above, because this initializer reads them.
     */
    private float edgeOffset = inset + (gap / 2);
    /**
     * 0.0016 * 2 = 0.0032 is applied only to the v of the six apex vertices; base-vertex v values
     * use gap instead.
     */
    private float doubleInset = inset * 2;

    /**
     * Copies the program id and the attribute and uniform locations into inherited fields that
     * both eye draws read, so it has to run before either draw.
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
     * Fills the arrays that uploadBuffers copies and sets vertexCount, so it must run before
     * uploadBuffers.
     */
    @Override
    public final void buildGeometry() {
        // Upper and lower triangles pair up across three base edges: z = 1 for x from -1 to 1
        // (triangles 1 and 2), x = -1 (triangles 3 and 4) and x = 1 (triangles 5 and 6), the side
        // edges spanning z 0 to 1.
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

        // One (u, v) pair per vertex, in vertex order. Triangles 1 and 2 span u 0 to 0.5, with
        // both apexes near (0.25, 0.5) and their bases near v 1 and v 0. Triangles 3 and 4 use u
        // 0.25 to 0.5, and triangles 5 and 6 use u 0 to 0.25, with apexes near v 0 and v 1 and a
        // shared base at v 0.5 ± gap.
        texCoordsLeft = new float[] {
                0.25f, 0.5f + this.doubleInset,
                0.5f - this.edgeOffset, 1 - this.gap,
                0.0f + this.edgeOffset, 1 - this.gap,
                0.5f - this.edgeOffset, 0.0f + this.gap,

                0.25f, 0.5f - this.doubleInset,
                0.0f + this.edgeOffset, 0.0f + this.gap,
                0.5f, 0.0f + this.doubleInset,

                0.5f, 0.5f - this.gap,
                0.25f + this.edgeOffset, 0.5f - this.gap,
                0.5f, 0.5f + this.gap,
                0.5f, 1.0f - this.doubleInset,

                0.25f + this.edgeOffset, 0.5f + this.gap,
                0.0f, 0.0f + this.doubleInset,
                0.25f - this.edgeOffset, 0.5f - this.gap,

                0.0f, 0.5f - this.gap,
                0.25f - this.edgeOffset, 0.5f + this.gap,
                0.0f, 1.0f - this.doubleInset,
                0.0f, 0.5f + this.gap,
        };

        // Each pair is the matching left pair with u raised by 0.5 and v unchanged; for example
        // (0.25, 0.5032) becomes (0.75, 0.5032).
        texCoordsRight = new float[] {
                0.75f, 0.5f + this.doubleInset,
                1.0f - this.edgeOffset, 1 - this.gap,
                0.5f + this.edgeOffset, 1 - this.gap,
                1.0f - this.edgeOffset, 0.0f + this.gap,

                0.75f, 0.5f - this.doubleInset,
                0.5f + this.edgeOffset, 0.0f + this.gap,
                1.0f, 0.0f + this.doubleInset,

                1.0f, 0.5f - this.gap,
                0.75f + this.edgeOffset, 0.5f - this.gap,
                1.0f, 0.5f + this.gap,
                1.0f, 1.0f - this.doubleInset,

                0.75f + this.edgeOffset, 0.5f + this.gap,
                0.5f, 0.0f + this.doubleInset,
                0.75f - this.edgeOffset, 0.5f - this.gap,

                0.5f, 0.5f - this.gap,
                0.75f - this.edgeOffset, 0.5f + this.gap,
                0.5f, 1.0f - this.doubleInset,
                0.5f, 0.5f + this.gap,
        };
        // 翻转纹理纵坐标
        for (int i = 0; i < texCoordsLeft.length; i++) {
            // Odd indices hold the v of each (u, v) pair, so only v is mirrored.
            if (i % 2 != 0) {
                // For example, the first apex v of 0.5032 becomes 0.4968, and a base v of 1 -
                // 0.0024 becomes 0.0024, so the margins keep their size.
                texCoordsLeft[i] = 1.0f - texCoordsLeft[i];
            }
        }

        for (int i = 0; i < texCoordsRight.length; i++) {
            if (i % 2 != 0) {
                texCoordsRight[i] = 1.0f - texCoordsRight[i];
            }
        }

        // 54 / 3 = 18 vertices, which makes six triangles. Each texture table holds 36 floats, two
        // per vertex, to match.
        vertexCount = vertices.length / 3;
    }

    /**
     * Each buffer is direct and in native byte order at 4 bytes a float, as the GLES20 pointer
     * calls need.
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
     * Binds positions as 3 tightly packed floats and left-eye coordinates as 2, sets the texture
     * and both matrices, then draws vertexCount vertices as triangles.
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
        // The texture goes on the external OES target of unit 0, so the shader's sampler must be
        // samplerExternalOES; the uniform is then set to unit 0.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLocation, 0);

        // OpenGL ES 2.0 accepts only transpose false, so each matrix is read as 16 column-major
        // floats from offset 0.
        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1,
                false, projectMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1,
                false, stMatrix, 0);

        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, vertexCount);
        // Disabling both arrays keeps them from staying enabled for later draws that use other
        // buffers.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    /**
     * Runs the same steps as drawLeftEye, except that texCoordBufferRight makes the same texture
     * show its u 0.5 to 1 half.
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
