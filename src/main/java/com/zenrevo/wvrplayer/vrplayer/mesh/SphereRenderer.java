/*
 * Builds a 60 by 60 grid of triangle strips on the unit sphere and draws it with an external OES
 * texture. buildGeometry computes positions and texture coordinates into inherited lists, and uploadBuffers
 * copies them into native float buffers. loadHandles stores the program handle and its
 * locations, and draw binds everything and issues the draw calls. Because each step reads
 * what the one before it stored, the order must be buildGeometry, then uploadBuffers, then loadHandles, and only then
 * draw.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractMesh;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SphereRenderer extends AbstractMesh {
    private int rows = 60; // 行数，可自定义
    private int columns = 60; // 列数，可自定义
    /**
     * π/60, or three degrees. The same step drives both the polar angle (i) and the azimuth (j).
     */
    private double angleStep = Math.PI / (float) rows; // 两条纬线间的夹角
    private double uStep = 1.0f / columns;
    private double vStep = 1.0f / rows;
    /**
     * 61 azimuth steps times two vertices each gives 122 vertices per strip.
     */
    private int stripVertexCount = (columns + 1) * 2; // 每条三角带的顶点数

    @Override
    public void loadHandles(GlProgram glProgram) {
        program = glProgram.getProgram();
        positionHandle = glProgram.getPositionLocation();
        stMatrixLocation = glProgram.getStMatrixLocation();
        texCoordLocation = glProgram.getTexCoordLocation();
        textureLocation = glProgram.getTextureLocation();
        projectMatrixLocation = glProgram.getProjectMatrixLocation();
    }

    @Override
    public void buildGeometry() {
        // Each i is one band between polar angles i and i+1 steps. j runs from 0 to 60, so the
        // azimuth spans 0 to π and the mesh covers half of the sphere.
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j <= rows; j++) {
                // 纹理纵坐标取反
                indices.add((float) (j * vStep));
                // s follows j from 0 to 1, while t is flipped: it is 1 at ring 0 and falls to 0 at
                // ring 60.
                indices.add(1 - (float) ((i + 1) * uStep));
                indices.add((float) (j * vStep));
                indices.add(1 - (float) (i * uStep));

                float x1 = (float) (Math.sin((i + 1) * angleStep)
                        * Math.cos(j * angleStep));
                float y1 = (float) (Math.sin((i + 1) * angleStep)
                        * Math.sin(j * angleStep));
                float z1 = (float) (Math.cos((i + 1) * angleStep));

                float x2 = (float) (Math.sin(i * angleStep)
                        * Math.cos(j * angleStep));
                float y2 = (float) (Math.sin(i * angleStep)
                        * Math.sin(j * angleStep));
                float z2 = (float) (Math.cos(i * angleStep));

                // Components are written as x, z, y, which makes the polar axis the Y axis. The
                // ring i+1 vertex comes before the ring i vertex, giving the zigzag order a
                // triangle strip needs.
                vertices.add(x1);
                vertices.add(z1);
                vertices.add(y1);
                vertices.add(x2);
                vertices.add(z2);
                vertices.add(y2);
            }
        }
        // 60 × 61 × 2 = 7320 vertices.
        stride = vertices.size() / 3;
    }

    @Override
    public void uploadBuffers() {
        // Array sizes come from stride, so this must run after buildGeometry. The texture coordinates take
        // two floats per vertex, 14640 in all.
        vertexArray = new float[stride * 3];
        for (int i = 0; i < vertexArray.length; i++) {
            vertexArray[i] = vertices.get(i);
        }
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);
        texCoordArray = new float[stride << 1];
        for (int i = 0; i < texCoordArray.length; i++) {
            texCoordArray[i] = indices.get(i);
        }
        texCoordBuffer = ByteBuffer.allocateDirect(texCoordArray.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoordArray);
        texCoordBuffer.position(0);
    }

    @Override
    public void draw(float[] matrix, int textureId, float[] stMatrix) {
        GLES20.glUseProgram(program);
        // vertex
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        // texcoord
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        // texture unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture is bound as GL_TEXTURE_EXTERNAL_OES, so the program must declare an external
        // sampler to read it.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // texture sampler
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, stMatrix, 0);
        // Issues one draw per strip, at offsets 0, 122, 244 and so on up to 7198, for 60 calls in
        // all. Separate calls keep consecutive strips from being joined by stray triangles.
        for (int i = 0; i < stride; i += stripVertexCount) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, stripVertexCount);
        }
        GLES20.glDisableVertexAttribArray(positionHandle);
        // Unlike drawBox and drawDome, this leaves the program bound.
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }
}
