/*
 * Generates a unit sphere drawn as one triangle strip. buildGeometry walks 60 latitude bands of
 * 121 longitude steps, appending two positions to vertices and two s,t pairs to indices per step,
 * and uploadBuffers copies those lists into direct float buffers. drawSphere binds a GL_TEXTURE_2D
 * texture and draws the strip with the projection matrix; draw is empty, so drawSphere is the only
 * drawing path.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.opengl.GLES10;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractMesh;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 球模型
 */
public final class SphereMesh2 extends AbstractMesh {
    private int rows = 60; // 纬度
    private int columns = 120; // 经度

    /**
     * 2π / 120 ≈ 0.0524 rad, or 3°, steps both longitude and latitude; since 60 bands × 3° = 180°,
     * the polar angle runs from 0 to π.
     */
    private double angleStep = Math.PI * 2 / (float) columns; // 夹角的步长大小
    /**
     * Computed in float, then widened; they give t = i / 60 and s = j / 120.
     */
    private double rowStep = 1.0f / rows; // 纬线之间步长
    private double columnStep = 1.0f / columns; // 经线之间步长

    @Override
    public final void loadHandles(GlProgram program) {
        // 着色器程序
        this.program = program.getProgram();
        // 点位置
        this.positionHandle = program.getPositionLocation();
        // 纹理坐标
        this.texCoordLocation = program.getTexCoordLocation();
        // 纹理采样器
        this.textureLocation = program.getTextureLocation();
        this.projectMatrixLocation = program.getProjectMatrixLocation();
    }

    @Override
    public final void buildGeometry() {

        for (int i = 0; i < rows; ++i) {  //gen row.
            // j runs to columns inclusive, 121 steps per band; j = 120 reaches 2π, the position of
            // j = 0, but with s = 1.0, so the seam gets its own vertices.
            for (int j = 0; j <= columns; ++j) { //gen col.
                // 纹理坐标 s, t
                indices.add((float) (j * columnStep));
                // Lower edge (i + 1) comes first, then upper edge i, matching the vertex order
                // below; i = 0, j = 0 gives (0, 1/60) then (0, 0).
                indices.add((float) ((i + 1) * rowStep));
                indices.add((float) (j * columnStep));
                indices.add((float) (i * rowStep));

                // 计算顶点坐标
                double col1A = i * angleStep;
                double row1A = j * angleStep;

                // col angles are polar angles from +y and row angles are azimuths: y = cos(polar),
                // while x and z scale by sin(polar), so band i = 0 starts at the pole (0, 1, 0).
                double col2A = (i + 1) * angleStep;
                double row2A = j * angleStep;

                // 生成顶点坐标，半径r = 1
                float x = (float) (Math.sin(col2A) * Math.cos(row2A));
                float y = (float) (Math.cos(col2A));
                float z = (float) (Math.sin(col2A) * Math.sin(row2A));
                vertices.add(x);
                vertices.add(y);
                vertices.add(z);

                x = (float) (Math.sin(col1A) * Math.cos(row1A));
                y = (float) (Math.cos(col1A));
                z = (float) (Math.sin(col1A) * Math.sin(row1A));
                vertices.add(x);
                vertices.add(y);
                vertices.add(z);
            }
        }
        // Vertex count: 60 × 121 × 2 = 14520.
        stride = vertices.size() / 3;
    }

    @Override
    public final void uploadBuffers() {
        // 坐标位置
        vertexArray = new float[stride * 3];
        // Array sizes come from stride, stride × 3 positions here and stride × 2 texture floats
        // below, so buildGeometry must run first.
        for (int i = 0; i < vertexArray.length; i++) {
            vertexArray[i] = vertices.get(i);
        }

        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);

        // 纹理坐标
        texCoordArray = new float[stride << 1];
        for (int i = 0; i < texCoordArray.length; i++) {
            texCoordArray[i] = indices.get(i);
        }

        texCoordBuffer = ByteBuffer.allocateDirect(texCoordArray.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(texCoordArray);
        texCoordBuffer.position(0);
    }

    @Override
    public final void draw(float[] projection, int textureId, float[] viewMatrix) {

    }

    public final void drawSphere(float[] projection, int textureId) {
        GLES20.glUseProgram(this.program);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unlike the other meshes, this binds GL_TEXTURE_2D and sets no st matrix.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.textureLocation, 0);
        GLES20.glUniformMatrix4fv(this.projectMatrixLocation, 1, false, projection, 0);
        // 绘制方式是 TRIANGLE_STRIP
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, stride);
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
    }
}
