/*
 * Generates a unit-radius half sphere as 60 latitude rows of triangle strips, plus one four-vertex
 * quad on the same sphere, and draws both from an external OES texture. buildGeometry appends
 * positions and texture coordinates to the inherited lists and sets vertexCount. uploadBuffers
 * copies the lists into arrays and direct buffers. draw issues one strip per row and then the
 * quad. The sphere samples s from 0 to 16/22, and the quad samples s from 16/22 to 1.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;
import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 半球Mesh，末尾另附加4个顶点组成的四边形
 */
public final class SphereCapMesh extends AbstractMesh {

    /**
     * 行数
     */
    private int rowCount = 60;
    /**
     * 列数
     */
    private int columnCount = 60;
    /**
     * 弧度步长
     */
    private double angleStep = Math.PI / (float) columnCount;

    /**
     * Texture fraction per row and per column, 1/60 each with the defaults.
     */
    private double rowStep = 1.0f / rowCount;
    private double columnStep = 1.0f / columnCount;

    /**
     * Two vertices per column boundary: (60 + 1) × 2 = 122 per row strip. The loop adds
     * columnCount + 1 pairs per row, so this count matches only while rowCount equals columnCount.
     */
    private int stripVertexCount = (rowCount + 1) << 1;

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
        // Each (i, j) adds the vertex on ring i + 1 and then the one on ring i, so consecutive
        // pairs zigzag between two rings as GL_TRIANGLE_STRIP expects. The polar angle θ = ring ×
        // π/60 spans 0..π and y = cos θ. The azimuth φ = j × π/60 also spans only 0..π, so z = sin
        // θ sin φ is never negative.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j <= columnCount; j++) {

                //球体纹理
                float t1 = (float) ((i + 1) * rowStep);
                float s1 = (float) (j * columnStep);
                float t2 = (float) (i * rowStep);
                float s2 = (float) (j * columnStep);

                //水平方向只采样纹理前1920/2640的区域
                s1 = s1 * 1920 / 2640;
                // Example: j = 60 gives s = 1.0 × 1920 / 2640 ≈ 0.727, the same 16/22 where the
                // quad's texture starts. t is stored as 1 - t, so ring 0 gets v = 1 and ring 60
                // gets v = 0.
                s2 = s2 * 1920 / 2640;

                texCoordList.add(s1);
                texCoordList.add(1 - t1);
                texCoordList.add(s2);
                texCoordList.add(1 - t2);

                //球体顶点
                float x1 = (float) (Math.sin((i + 1) * angleStep) * Math.cos(j * angleStep));
                float z1 = (float) (Math.sin((i + 1) * angleStep) * Math.sin(j * angleStep));
                float y1 = (float) (Math.cos((i + 1) * angleStep));
                float x2 = (float) (Math.sin(i * angleStep) * Math.cos(j * angleStep));
                float z2 = (float) (Math.sin(i * angleStep) * Math.sin(j * angleStep));
                float y2 = (float) (Math.cos(i * angleStep));
                vertexList.add(x1);
                vertexList.add(y1);
                vertexList.add(z1);
                vertexList.add(x2);
                vertexList.add(y2);
                vertexList.add(z2);
            }
        }

        //末尾附加的4个顶点，单独作为一个三角形带绘制
        float latitude = 0.705f;
        // 256 + 81 = 337, so the squares of 16/√337 and 9/√337 sum to 1 and every corner has
        // length 1. With latitude 0.705, √(1 - 0.497) ≈ 0.709, so xAxis ≈ 0.618 and zAxis ≈ 0.348.
        // zAxis goes into the second component.
        float xAxis = (float) (Math.sqrt(1 - Math.pow(latitude, 2)) * (16 / Math.sqrt(337)));
        float zAxis = (float) (Math.sqrt(1 - Math.pow(latitude, 2)) * (9 / Math.sqrt(337)));
        // In the order top-left, bottom-left, top-right, bottom-right, the four-vertex strip forms
        // two triangles that share the bottom-left to top-right edge.
        vertexList.add(-xAxis);  //左上
        vertexList.add(zAxis);
        vertexList.add(-latitude);
        vertexList.add(-xAxis);  //左下
        vertexList.add(-zAxis);
        vertexList.add(-latitude);
        vertexList.add(xAxis);  //右上
        vertexList.add(zAxis);
        vertexList.add(-latitude);
        vertexList.add(xAxis);  //右下
        vertexList.add(-zAxis);
        vertexList.add(-latitude);

        //4个点对应纹理坐标
        texCoordList.add(1.0f);  //左上
        texCoordList.add(0.6666666f);
        texCoordList.add(16.0f / 22.0f);  //左下
        texCoordList.add(0.6666666f);
        texCoordList.add(1.0f);  //右上
        texCoordList.add(0.0f);
        texCoordList.add(16.0f / 22.0f);  //右下
        texCoordList.add(0.0f);

        // 60 rows × 61 columns × 2 = 7320 sphere vertices, plus 4 quad vertices, gives 7324.
        vertexCount = vertexList.size() / 3;

    }

    /**
     * Must follow buildGeometry; the buffer sizes come from vertexCount.
     */
    @Override
    public final void uploadBuffers() {
        // The lists hold exactly 3 position floats and 2 texture floats per vertex, so both arrays
        // take every list entry.
        vertexData = new float[vertexCount * 3];
        for (int i = 0; i < vertexData.length; i++) {
            vertexData[i] = vertexList.get(i);
        }
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexData);
        vertexBuffer.position(0);

        texCoordData = new float[vertexCount << 1];
        for (int i = 0; i < texCoordData.length; i++) {
            texCoordData[i] = texCoordList.get(i);
        }
        texCoordBuffer = ByteBuffer.allocateDirect(texCoordData.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoordData);
        texCoordBuffer.position(0);
    }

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
        // Strips start at 0, 122, 244 and so on while the start is below 7320, which makes 60
        // calls. Drawing each row separately keeps the end of one row from joining the next row.
        // The quad's four vertices then follow as their own strip.
        for (int i = 0; i < vertexCount - 4; i += stripVertexCount) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, stripVertexCount);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, vertexCount - 4, 4);
        // Both attribute arrays are disabled so the next draw on these locations starts without
        // them.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

    }

}
