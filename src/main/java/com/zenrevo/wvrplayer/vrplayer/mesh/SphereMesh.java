/*
 * Generates a 60 × 60 latitude–longitude half sphere of unit radius as triangle strips. It keeps
 * one texture-coordinate set per eye, and the two sets read different halves of the frame in t.
 * buildGeometry fills the inherited position list and both eye lists and sets vertexCount.
 * uploadBuffers turns them into three direct buffers. drawLeftEye and drawRightEye bind the same
 * positions with their own coordinates and issue the same strip draws.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;
import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractStereoMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 球形Mesh
 */
public final class SphereMesh extends AbstractStereoMesh {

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
     * Each row is drawn as one triangle strip of two vertices per column boundary: (60 + 1) * 2 =
     * 122 vertices. This assumes rowCount equals columnCount, since buildGeometry adds columnCount
     * + 1 pairs per row.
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
        // Each (i, j) adds the vertex on ring i + 1 and then the one on ring i, so the 61 pairs of
        // one row zigzag between two rings as a single strip. The azimuth φ = j × π/60 covers only
        // 0..π, so sin θ sin φ is never negative.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j <= columnCount; j++) {
                //左眼纹理
                float t1 = (float) ((i + 1) * rowStep) / 2;
                float s1 = (float) (j * columnStep);
                float t2 = (float)  (i * rowStep) / 2;
                float s2 = (float) (j * columnStep);
                leftTexCoordList.add(s1);
                leftTexCoordList.add(1 - t1);
                leftTexCoordList.add(s2);
                leftTexCoordList.add(1 - t2);
                //右眼纹理
                t1 += .5f;
                t2 += .5f;
                rightTexCoordList.add(s1);
                rightTexCoordList.add(1 - t1);
                rightTexCoordList.add(s2);
                rightTexCoordList.add(1 - t2);
                //球体顶点
                float x1 = (float)(Math.sin((i+1) * angleStep) * Math.cos(j * angleStep));
                float y1 = (float)(Math.sin((i+1) * angleStep) * Math.sin(j * angleStep));
                float z1 = (float)(Math.cos((i+1) * angleStep));
                float x2 = (float)(Math.sin(i * angleStep) * Math.cos(j * angleStep));
                float y2 = (float)(Math.sin(i * angleStep) * Math.sin(j * angleStep));
                float z2 = (float)(Math.cos(i * angleStep));
                // Components are appended as x, z, y, which puts cos θ in the second slot and
                // makes y the polar axis.
                vertexList.add(x1);
                vertexList.add(z1);
                vertexList.add(y1);
                vertexList.add(x2);
                vertexList.add(z2);
                vertexList.add(y2);
            }
        }

        // 60 × 61 × 2 = 7320 vertices, which is 60 strips of 122.
        vertexCount = vertexList.size() / 3;

    }

    /**
     * Copies the lists into direct native-order buffers, which GL needs for client-side vertex
     * arrays. Must run after buildGeometry so that vertexCount is set.
     */
    @Override
    public final void uploadBuffers() {
        vertexData = new float[vertexCount * 3];
        for (int i = 0; i < vertexData.length; i++) {
            vertexData[i] = vertexList.get(i);
        }
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexData);
        vertexBuffer.position(0);

        //构造左眼纹理buffer
        leftTexCoordData = new float[vertexCount << 1];
        for (int i = 0; i < leftTexCoordData.length; i++) {
            leftTexCoordData[i] = leftTexCoordList.get(i);
        }
        leftTexCoordBuffer = ByteBuffer.allocateDirect(leftTexCoordData.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        leftTexCoordBuffer.put(leftTexCoordData);
        leftTexCoordBuffer.position(0);

        //构造右眼纹理buffer
        rightTexCoordData = new float[vertexCount << 1];
        for (int i = 0; i < rightTexCoordData.length; i++) {
            rightTexCoordData[i] = rightTexCoordList.get(i);
        }
        rightTexCoordBuffer = ByteBuffer.allocateDirect(rightTexCoordData.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        rightTexCoordBuffer.put(rightTexCoordData);
        rightTexCoordBuffer.position(0);
    }

    @Override
    public final void draw(float[] projectMatrix, int textureId, float[] stMatrix) {
    }

    /**
     * Shares the program, positions, texture unit 0, sampler uniform and both matrices with
     * drawRightEye. Only the texture attribute differs: here it reads leftTexCoordBuffer.
     */
    @Override
    public final void drawLeftEye(float[] projectMatrix, int textureId, float[] stMatrix) {
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, leftTexCoordBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, projectMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, stMatrix, 0);
        // One strip per row, at offsets 0, 122, … up to 7198. Separate calls stop the last vertex
        // of a row from forming triangles with the first vertex of the next row.
        for (int i = 0; i < vertexCount; i += stripVertexCount) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, stripVertexCount);
        }
        // Both arrays are disabled after drawing, so a later draw on these locations does not
        // inherit this eye's buffers.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

    }

    /**
     * Same steps as drawLeftEye except that the texture attribute reads rightTexCoordBuffer, so
     * the two eyes differ only in which half of the texture they sample.
     */
    @Override
    public final void drawRightEye(float[] projectMatrix, int textureId, float[] stMatrix) {
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, rightTexCoordBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, projectMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, stMatrix, 0);
        // Same 60 strips of 122 as the left eye, reusing the one vertexBuffer.
        for (int i = 0; i < vertexCount; i += stripVertexCount) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, stripVertexCount);
        }
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

}
