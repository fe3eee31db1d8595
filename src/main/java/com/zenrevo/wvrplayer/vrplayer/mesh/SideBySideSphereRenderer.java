/*
 * Generates the same unit-sphere triangle strip as a mono sphere but keeps two texture-coordinate
 * sets, mapping the left half of a side-by-side frame to one eye and the right half to the other.
 * buildGeometry fills vertices, normals and colors together, so entry i of each list belongs to
 * the same vertex, and uploadBuffers turns the three lists into direct buffers. drawLeftEye and
 * drawRightEye share the position buffer and differ only in which texture-coordinate buffer they
 * bind, while draw renders nothing. The order is loadHandles, buildGeometry, uploadBuffers, then
 * the eye draws.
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
public final class SideBySideSphereRenderer extends AbstractStereoMesh {

    /** Stack count 横向格数. */
    private int stacks = 60;
    /** Slice count 纵向格数. */
    private int slices = 120;

    /**
     * slices must be initialised above this line. 2π/120 gives 3 degrees per step, which also
     * serves as the polar step, so 60 stacks span exactly 0..π.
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

        // Each inner pass adds two vertices, the lower ring and then the upper ring, plus a
        // matching pair to each texture list. The inclusive slice loop gives 121 columns, so the
        // lists end with 14520 vertices.
        for (int stackCount = 0; stackCount < stacks; stackCount++) {

            for (int sliceCount = 0; sliceCount <= slices; sliceCount++) {


                //此处添加纹理坐标
                normals.add((float) (sliceCount * uStep) / 2);
                // normals hold the left-eye pairs: u is halved into 0..0.5 while v still runs the
                // full 1..0 height. For example, sliceCount 60 gives u = 0.5 / 2 = 0.25.
                normals.add(1.0f - (float) ((stackCount + 1) * vStep));


                normals.add((float) (sliceCount * uStep) / 2);
                normals.add(1.0f - (float) (stackCount * vStep));


                // colors hold the right-eye pairs, shifted by 0.5 into u 0.5..1, so sliceCount 60
                // gives 0.75; v matches the left set.
                colors.add((float) (sliceCount * uStep) / 2 + 0.5f);
                colors.add(1.0f - (float) ((stackCount + 1) * vStep));


                colors.add((float) (sliceCount * uStep) / 2 + 0.5f);
                colors.add(1.0f - (float) (stackCount * vStep));

                // Both eyes share these positions (y is the polar axis, radius 1); only the
                // texture coordinates differ between the eyes.
                vertices.add((float) (Math.sin((stackCount + 1) * angleStep) * Math.cos((sliceCount) * angleStep)));
                vertices.add((float) (Math.cos((stackCount + 1) * angleStep)));
                vertices.add((float) (Math.sin((stackCount + 1) * angleStep) * Math.sin((sliceCount) * angleStep)));

                vertices.add((float) (Math.sin(stackCount * angleStep) * Math.cos((sliceCount) * angleStep)));
                vertices.add((float) (Math.cos(stackCount * angleStep)));
                vertices.add((float) (Math.sin(stackCount * angleStep) * Math.sin((sliceCount) * angleStep)));
            }
        }
        // There are three floats per vertex. Repeating buildGeometry appends a second sphere and
        // doubles this count.
        stride = vertices.size()/3;
    }

    /**
     * Allocates vertex and texture coordinate buffers after geometry is initialized.
     */
    @Override
    public void uploadBuffers() {

        // All three arrays are sized from stride, so the lists must have grown in lockstep: 14520
        // × 3 position floats and 14520 × 2 floats for each texture set.
        vertexArray = new float[stride*3];

        for(int i=0;i<vertexArray.length;i++){

            vertexArray[i] = vertices.get(i);
        }


        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length<<2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);

        normalArray = new float[stride * 2];

        for(int i=0;i<normalArray.length;i++){

            normalArray[i] = normals.get(i);
        }

        // The shift by 2 gives 4 bytes per float; each buffer is rewound so GL reads from index 0.
        normalBuffer = ByteBuffer.allocateDirect(normalArray.length<<2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        normalBuffer.put(normalArray);
        normalBuffer.position(0);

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
        // This only logs; nothing is drawn through this path.
        Logger.log("没有draw方法实现,可调用drawLeftEye/drawRightEye");
    }

    /**
     * 左眼投影
     */
    @Override
    public void drawLeftEye(float[] projectMatrix, int texId, float[] texMatrix) {
        // The left eye binds normalBuffer, so it samples u 0..0.5 of the frame.
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, normalBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GLES20.glUniform1i(textureLocation, 0);

        // Projection and texture matrices are both uploaded before glDrawArrays so this draw uses
        // them.
        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, projectMatrix, 0);

        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, texMatrix, 0);

        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, stride);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    /**
     * 右眼投影
     */
    @Override
    public void drawRightEye(float[] projectMatrix, int texId, float[] texMatrix) {
        // The right eye repeats the left-eye steps but binds colorBuffer, sampling u 0.5..1.
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, colorBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, projectMatrix, 0);

        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, texMatrix, 0);

        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, stride);

        // Disabling the arrays keeps their enabled state from carrying over to the next draw call.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }
}
