/*
 * Builds the same 60 by 60 unit-sphere strip grid as a dome textured from a Bitmap, and draws it
 * with depth testing on and blending off. buildGeometry fills inherited position and texture-coordinate
 * lists, and uploadBuffers turns them into native float buffers. loadHandles stores the program
 * handle and its locations, and setTexture uploads the bitmap. drawDome relies on all four having
 * run, while draw draws nothing.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractMesh;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;
import com.zenrevo.wvrplayer.vrplayer.render.utils.TextureHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class HemisphereRenderer extends AbstractMesh {
    private int rows = 60; // 行数，可自定义
    private int columns = 60; // 列数，可自定义
    /**
     * Three degrees per step, shared by the polar angle and the azimuth. Because j goes up to 60,
     * the azimuth covers 0 to π.
     */
    private double angleStep = Math.PI / (float) rows; // 两条纬线间的夹角
    private double uStep = 1.0f / columns;
    private double vStep = 1.0f / rows;
    /**
     * 122 vertices per strip, from 61 azimuth steps times two rings.
     */
    private int stripVertexCount = (columns + 1) * 2; // 每条三角带的顶点数
    /**
     * Holds the GL texture id filled by setTexture; drawDome binds whatever value is here.
     */
    private int[] textureIds = new int[1];

    @Override
    public void loadHandles(GlProgram glProgram) {
        program = glProgram.getProgram();
        positionHandle = glProgram.getPositionLocation();
        texCoordLocation = glProgram.getTexCoordLocation();
        textureLocation = glProgram.getTextureLocation();
        projectMatrixLocation = glProgram.getProjectMatrixLocation();
    }

    @Override
    public void buildGeometry() {
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j <= rows; j++) {
                indices.add((float) (j * vStep));
                // Unlike SphereRenderer, t is not flipped: it grows from 0 at ring 0 to 1 at ring
                // 60, while s follows j from 0 to 1.
                indices.add((float) ((i + 1) * uStep));
                indices.add((float) (j * vStep));
                indices.add((float) (i * uStep));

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

                // The x, z, y order makes the polar axis the Y axis. Ring i+1 comes before ring i
                // in each pair, which is the zigzag order a triangle strip needs.
                vertices.add(x1);
                vertices.add(z1);
                vertices.add(y1);
                vertices.add(x2);
                vertices.add(z2);
                vertices.add(y2);
            }
        }
        // 7320 vertices for the default grid.
        stride = vertices.size() / 3;
    }

    @Override
    public void uploadBuffers() {
        // Array sizes come from stride, so this must run after buildGeometry. Texture coordinates take two
        // floats per vertex.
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
    public void draw(float[] matrix, int texture, float[] texMat) {
    }

    public void releaseProgram() {
        // Deletes the program; a later drawDome would then use a deleted program.
        GLES20.glDeleteProgram(program);
    }

    public void setTexture(Bitmap bitmap) {
        // A null bitmap is ignored and leaves textureIds unchanged.
        if (bitmap != null) {
            TextureHelper.loadTextureWithBitmap(textureIds, bitmap, false);
        }
    }

    public void drawDome(float[] matrix) {
        // Reverses the state that drawBox leaves behind (blending on, depth test off), so the dome
        // is depth-tested and drawn opaque.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glUseProgram(program);
        // vertex
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        // texcoord
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        // texture unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // texture sampler
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, matrix, 0);
        // 60 draw calls at offsets 0, 122 and so on up to 7198, one per strip.
        for (int i = 0; i < stride; i += stripVertexCount) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, stripVertexCount);
        }
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glUseProgram(0);
    }
}
