/*
 * Builds the 60 by 60 unit-sphere strip mesh with two sets of texture coordinates, one reading the
 * left half and one the right half of a side-by-side frame in an external OES texture. buildGeometry puts
 * positions into vertices and the two coordinate sets into the inherited lists normals and colors.
 * uploadBuffers copies all three into native float buffers, and loadHandles stores the program
 * handle and its locations. drawLeftEye then draws using the left-half coordinates and
 * drawRightEye using the right-half ones. Both share the same position buffer and the same
 * uniforms.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractStereoMesh;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StereoSphereRenderer extends AbstractStereoMesh {
    private int rows = 60; // 行数，可自定义
    private int columns = 60; // 列数，可自定义
    /**
     * Three degrees per step, used for both the polar angle and the azimuth, so the azimuth spans
     * 0 to π.
     */
    private double angleStep = Math.PI / (float) rows; // 两条纬线间的夹角
    private double uStep = 1.0f / columns;
    private double vStep = 1.0f / rows;
    /**
     * 122 vertices per strip.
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
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j <= rows; j++) {
                // 左半幅画面的纹理坐标
                normals.add((float) (j * vStep) / 2f);
                // t is flipped as in SphereRenderer: 1 at ring 0 and 0 at ring 60. Both halves
                // share it.
                normals.add(1 - (float) ((i + 1) * uStep));
                normals.add((float) (j * vStep) / 2f);
                normals.add(1 - (float) (i * uStep));

                // 右半幅画面的纹理坐标
                colors.add((float) (j * vStep) / 2f + 0.5f);
                colors.add(1 - (float) ((i + 1) * uStep));
                colors.add((float) (j * vStep) / 2f + 0.5f);
                colors.add(1 - (float) (i * uStep));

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

                // Written as x, z, y so the polar axis is Y. Ring i+1 comes before ring i in each
                // pair, which is the zigzag order the strips need.
                vertices.add(x1);
                vertices.add(z1);
                vertices.add(y1);
                vertices.add(x2);
                vertices.add(z2);
                vertices.add(y2);
            }
        }
        // 7320 vertices, so each coordinate list holds 14640 floats.
        stride = vertices.size() / 3;
    }

    @Override
    public void uploadBuffers() {
        // Array sizes come from stride, so uploadBuffers must follow buildGeometry.
        vertexArray = new float[stride * 3];
        for (int i = 0; i < vertexArray.length; i++) {
            vertexArray[i] = vertices.get(i);
        }
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);
        // normalArray and colorArray each take two floats per vertex, the same count as the
        // texture coordinates in the other renderers.
        normalArray = new float[stride << 1];
        for (int i = 0; i < normalArray.length; i++) {
            normalArray[i] = normals.get(i);
        }
        normalBuffer = ByteBuffer.allocateDirect(normalArray.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        normalBuffer.put(normalArray);
        normalBuffer.position(0);
        colorArray = new float[stride << 1];
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = colors.get(i);
        }
        colorBuffer = ByteBuffer.allocateDirect(colorArray.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorBuffer.put(colorArray);
        colorBuffer.position(0);
    }

    /**
     * Draws nothing; drawing goes through drawLeftEye and drawRightEye.
     */
    @Override
    public void draw(float[] matrix, int textureId, float[] stMatrix) {

    }

    @Override
    public void drawLeftEye(float[] matrix, int textureId, float[] stMatrix) {
        GLES20.glUseProgram(program);
        // vertex
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        // texcoord
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // normalBuffer supplies the left-half s range, 0 to 0.5.
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, normalBuffer);
        // texture unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // texture sampler
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, matrix, 0);
        // stMatrix goes to the location from getStMatrixLocation, next to the projection matrix
        // uploaded above.
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, stMatrix, 0);
        // 60 strips drawn at offsets 0, 122 and so on up to 7198.
        for (int i = 0; i < stride; i += stripVertexCount) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, stripVertexCount);
        }
        GLES20.glDisableVertexAttribArray(positionHandle);
        // The program stays bound after this draw.
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    @Override
    public void drawRightEye(float[] matrix, int textureId, float[] stMatrix) {
        GLES20.glUseProgram(program);
        // vertex
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        // texcoord
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // colorBuffer supplies the right-half s range, 0.5 to 1. Everything else matches
        // drawLeftEye step for step.
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, colorBuffer);
        // texture unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // texture sampler
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, stMatrix, 0);
        // The same 60 strip draws as drawLeftEye, so both halves cover identical geometry.
        for (int i = 0; i < stride; i += stripVertexCount) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, stripVertexCount);
        }
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }
}
