/*
 * Generates a unit sphere as one long triangle strip of 60 bands by 121 columns, with a texture
 * coordinate for every vertex that together cover the whole texture, and draws it with an external
 * OES texture. loadHandles stores the program locations, and buildGeometry fills the inherited
 * vertices and indices lists. uploadBuffers copies those lists into direct float buffers, and draw
 * binds them and uploads the MVP and texture matrices. Calls must follow that order.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractMesh;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Draws a sphere with given stack and slice values, similar to gluSphere().
 */
public final class SphereRenderer2 extends AbstractMesh {

    /** Stack count 横向格数. */
    private int stacks = 60;
    /** Slice count 纵向格数. */
    private int slices = 120;

    /**
     * This relies on slices being set first, since Java runs field initialisers in declaration
     * order. With 120 slices each step is 3 degrees, and the same step serves as the polar step,
     * so 60 stacks cover exactly 0..π from pole to pole.
     */
    private double angleStep =  (Math.PI * 2  / slices);

    /**
     * v advances 1/60 per stack and u advances 1/120 per slice, so each reaches 1 at the last
     * stack or slice.
     */
    private double vStep = 1f / stacks;
    private double uStep = 1f / slices;


    /**
     * 设置模型相关Handle信息
     * @param glProgram    模型对应程序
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

        // Each inner pass emits two vertices, the lower ring (stackCount + 1) and then the upper
        // ring, which is the zigzag order a triangle strip needs. The slice loop includes 120, so
        // the last column repeats the first position with u = 1 instead of 0 and the texture
        // closes at the seam. The total is 60 × 121 × 2 = 14520 vertices.
        for (int stackCount = 0; stackCount < stacks; stackCount++) {

            for (int sliceCount = 0; sliceCount <= slices; sliceCount++) {


                //此处添加纹理坐标
                indices.add((float) (sliceCount * uStep));
                // v is flipped, so the top pole (θ = 0, y = 1) gets v = 1 and the bottom pole gets
                // v = 0.
                indices.add(1.0f - (float) ((stackCount + 1) * vStep));

                indices.add((float) (sliceCount * uStep));
                indices.add(1.0f - (float) (stackCount * vStep));


                // Converts spherical to Cartesian coordinates with y as the polar axis and radius
                // 1: x = sinθ·cosφ, y = cosθ, z = sinθ·sinφ.
                vertices.add((float) (Math.sin((stackCount + 1) * angleStep) * Math.cos((sliceCount) * angleStep)));
                vertices.add((float) (Math.cos((stackCount + 1) * angleStep)));
                vertices.add((float) (Math.sin((stackCount + 1) * angleStep) * Math.sin((sliceCount) * angleStep)));

                vertices.add((float) (Math.sin(stackCount * angleStep) * Math.cos((sliceCount) * angleStep)));
                vertices.add((float) (Math.cos(stackCount * angleStep)));
                vertices.add((float) (Math.sin(stackCount * angleStep) * Math.sin((sliceCount) * angleStep)));
            }
        }
        // There are three floats per vertex. buildGeometry only appends, so a second call would
        // add another copy of the sphere and double this count.
        stride = vertices.size()/3;
    }

    /**
     * Allocates vertex and texture coordinate buffers after geometry is initialized.
     */
    @Override
    public void uploadBuffers() {

        // Unboxes the Float list into a primitive array sized from stride, 14520 × 3 floats here.
        // The shift by 2 multiplies by 4 bytes per float.
        vertexArray = new float[stride*3];

        for(int i=0;i<vertexArray.length;i++){

            vertexArray[i] = vertices.get(i);
        }


        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length<<2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);

        // Texture coordinates take two floats per vertex and are read from indices in the same
        // vertex order as the positions.
        texCoordArray = new float[stride * 2];

        for(int i=0;i<texCoordArray.length;i++){

            texCoordArray[i] = indices.get(i);
        }

        texCoordBuffer = ByteBuffer.allocateDirect(texCoordArray.length<<2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoordArray);
        texCoordBuffer.position(0);
    }

    /**
     * Sets the view to our SphereRenderer2 via modelMatrix and sets texId as this SphereRenderer2's texture.
     *
     * @param modelViewProjectionMatrix
     *            A 4 x 4 modelMatrix of the scene, usually projection matrix * view matrix * model matrix.
     * @param texId
     *            The GL texture ID to assign to this texture
     */
    @Override
    public void draw(float[] modelViewProjectionMatrix, int texId, float[] texMatrix) {
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GLES20.glUniform1i(textureLocation, 0);

        // The combined matrix goes to the projection-matrix uniform. Both
        // matrix uniforms are set before glDrawArrays so this draw uses them.
        GLES20.glUniformMatrix4fv(projectMatrixLocation, 1, false, modelViewProjectionMatrix, 0);

        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, texMatrix, 0);

        // A single strip covers every band, with stride as the vertex count.
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, stride);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }
}
