/*
 * Generates the shared unit-sphere triangle strip with two texture-coordinate sets that split a
 * top-bottom frame by height: each eye gets the full width but half the v range. buildGeometry
 * fills vertices, normals and colors in lockstep, and uploadBuffers builds three direct buffers
 * from them. The two eye draws share positions and bind normalBuffer or colorBuffer respectively.
 * Call loadHandles, buildGeometry and uploadBuffers before either eye draw; draw itself only logs.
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
 * Draws a sphere with given stack and slice values, similar to gluSphere().
 */
public final class TopBottomSphereRenderer extends AbstractStereoMesh {

    /** Stack count 横向格数. */
    private int stacks = 60;
    /** Slice count 纵向格数. */
    private int slices = 120;

    /**
     * slices must be initialised earlier. Each step is 3 degrees, and as the polar step 60 stacks
     * reach exactly π.
     */
    private double angleStep =  (Math.PI * 2  / slices);

    private double vStep = 1f / stacks;
    private double uStep = 1f / slices;


    /**
     * 设置模型相关Handle信息
     */
    @Override
    public void loadHandles(GlProgram glProgram) {
        program = glProgram.getProgram();

        positionHandle = glProgram.getPositionLocation();

        stMatrixLocation = glProgram.getStMatrixLocation();

        texCoordLocation = glProgram.getTexCoordLocation();

        textureLocation = glProgram.getTextureLocation();

        projectMatrixLocation = glProgram.getProjectMatrixLocation();
    }

    /**
     * 创建 3D模型数据  球体
     */
    @Override
    public void buildGeometry() {

        // Each inner pass adds a lower-ring and an upper-ring vertex, which is the triangle
        // strip's zigzag order. 60 × 121 × 2 gives 14520 vertices.
        for (int stackCount = 0; stackCount < stacks; stackCount++) {

            for (int sliceCount = 0; sliceCount <= slices; sliceCount++) {

                //此处添加纹理坐标 上半部分
                normals.add((float) (sliceCount * uStep));
                // The cast applies before the division, so v = 1 - (stackCount · vStep) / 2,
                // running from 1 down to 0.5. For example, stackCount 30 gives 1 - 0.5 / 2 = 0.75;
                // u keeps the full 0..1.
                normals.add(1.0f - (float) ((stackCount + 1) * vStep) / 2);


                normals.add((float) (sliceCount * uStep));
                normals.add(1.0f - (float) (stackCount * vStep) / 2);

                //此处添加纹理坐标 下半部分
                colors.add((float) (sliceCount * uStep));
                // v = 1 - (stackCount · vStep / 2 + 0.5) runs from 0.5 down to 0. For example,
                // stackCount 30 gives 1 - (0.25 + 0.5) = 0.25.
                colors.add(1.0f - ((float) ((stackCount + 1) * vStep) / 2 + 0.5f));


                colors.add((float) (sliceCount * uStep));
                colors.add(1.0f - ((float) (stackCount * vStep) / 2 + 0.5f));

                //添加顶点坐标
                vertices.add((float) (Math.sin((stackCount + 1) * angleStep) * Math.cos((sliceCount) * angleStep)));
                // Uses y as the polar axis and radius 1; both eyes share these positions.
                vertices.add((float) (Math.cos((stackCount + 1) * angleStep)));
                vertices.add((float) (Math.sin((stackCount + 1) * angleStep) * Math.sin((sliceCount) * angleStep)));

                vertices.add((float) (Math.sin(stackCount * angleStep) * Math.cos((sliceCount) * angleStep)));
                vertices.add((float) (Math.cos(stackCount * angleStep)));
                vertices.add((float) (Math.sin(stackCount * angleStep) * Math.sin((sliceCount) * angleStep)));
            }
        }
        // There are three floats per vertex. A repeat of buildGeometry appends another sphere and
        // doubles this count.
        stride = vertices.size()/3;
    }

    /**
     * Allocates vertex and texture coordinate buffers after geometry is initialized.
     */
    @Override
    public void uploadBuffers() {

        // Arrays are sized from stride, 14520 × 3 floats here, and filled by unboxing the lists.
        // The shift by 2 gives bytes at 4 per float.
        vertexArray = new float[stride*3];

        for(int i=0;i<vertexArray.length;i++){

            vertexArray[i] = vertices.get(i);
        }


        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length<<2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);

        // Copies the first texture set, two floats per vertex, in the same vertex order as the
        // positions.
        normalArray = new float[stride * 2];

        for(int i=0;i<normalArray.length;i++){

            normalArray[i] = normals.get(i);
        }

        normalBuffer = ByteBuffer.allocateDirect(normalArray.length<<2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        normalBuffer.put(normalArray);
        normalBuffer.position(0);

        // Copies the second texture set, which must be as long as normals for the strip to line
        // up.
        colorArray = new float[stride * 2];

        for(int i=0;i<colorArray.length;i++){

            colorArray[i] = colors.get(i);
        }

        colorBuffer = ByteBuffer.allocateDirect(colorArray.length<<2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorBuffer.put(colorArray);
        colorBuffer.position(0);
    }

    /**
     * Not implemented for this mesh; only logs a hint to use the per-eye methods.
     */
    @Override
    public void draw(float[] projectMatrix, int texId, float[] texMatrix) {
        // This only logs; use the eye methods to draw.
        Logger.log("没有draw方法实现,可调用drawLeftEye/drawRightEye");
    }

    /**
     * 纹理上半部分
     * @param projectMatrix  模型投影矩阵
     */
    @Override
    public void drawLeftEye(float[] projectMatrix, int texId, float[] texMatrix) {
        // The left eye binds normalBuffer, so it samples v 0.5..1.
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, normalBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GLES20.glUniform1i(textureLocation, 0);

        //投影矩阵
        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, projectMatrix, 0);

        //纹理矩阵
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, texMatrix, 0);

        // A single strip covers all 60 bands, with stride as the vertex count.
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, stride);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    /**
     * 纹理下半部分
     */
    @Override
    public void drawRightEye(float[] projectMatrix, int texId, float[] texMatrix) {
        // The right eye repeats the left-eye steps but binds colorBuffer, which spans v 0..0.5.
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, colorBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GLES20.glUniform1i(textureLocation, 0);

        //投影矩阵
        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, projectMatrix, 0);

        //纹理矩阵
        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, texMatrix, 0);

        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, stride);

        // Disabling the arrays keeps their enabled state from carrying over to the next draw call.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }
}
