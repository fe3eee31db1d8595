/*
 * Builds a flat four-vertex quad sized from the two static aspect terms, with two sets of texture
 * coordinates so each eye samples a different vertical half of one external OES texture. Calls
 * must run in order: loadHandles, then buildGeometry, then uploadBuffers, then drawLeftEye or
 * drawRightEye, because each step reads fields the step before assigns. The static terms are read
 * only inside buildGeometry, so changing them later has no effect until geometry is rebuilt and
 * uploaded again. The plain draw method renders nothing.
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
 * Draws a simple quad (as 2 triangles) with a given aspect ratio and texture.
 */
public final class FlatQuadRenderer extends AbstractStereoMesh {
    /** Width term of the aspect ratio used to fit the quad. */
    public static float aspectWidth = 1.7777778f;
    /** Height term of the aspect ratio used to fit the quad. */
    public static float aspectHeight = 1.7777778f;


    /**
     * Stores the program id and the attribute and uniform locations in the inherited fields, which
     * the draw methods use exactly as stored.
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
     * Builds the internal geometry to match the texture aspect ratio.
     */
    @Override
    public void buildGeometry() {


        // When aspectHeight is at least aspectWidth, x spans the full -1..1 and y is scaled by
        // aspectWidth/aspectHeight; otherwise y spans -1..1 and x is scaled by
        // aspectHeight/aspectWidth. Equal terms, as with the defaults, take this branch and give y
        // of ±1, a full square. For example, aspectWidth 2 and aspectHeight 1 take the else branch
        // and give x in -0.5..0.5.
        if (aspectHeight >= aspectWidth) {
            // Vertices run top-left, bottom-left, top-right, bottom-right, the order a four-vertex
            // triangle strip needs to cover the quad with two triangles.
            vertexArray = new float[] {-1.0f, aspectWidth / aspectHeight, //
                    -1.0f, -aspectWidth / aspectHeight, //
                    1.0f, aspectWidth / aspectHeight, //
                    1.0f, -aspectWidth / aspectHeight, //
            };
        } else {
            vertexArray = new float[] {-aspectHeight / aspectWidth, 1.0f, //
                    -aspectHeight / aspectWidth, -1.0f, //
                    aspectHeight / aspectWidth, 1.0f, //
                    aspectHeight / aspectWidth, -1.0f, //
            };
        }

        // Left-eye (u,v) pairs, one per vertex in the same order as vertexArray; before the flip
        // below they cover v 0..0.5.
        normalArray = new float[] {
                0,0, //
                0,0.5f,//
                1.0f,0,//
                1.0f,0.5f,//
        };

        // Right-eye pairs, covering v 0.5..1 before the flip.
        colorArray = new float[] {
                0,0.5f, //
                0,1.0f,//
                1.0f,0.5f,//
                1.0f,1.0f,//
        };


        // Odd indices are v values and each becomes 1 - v, so the left set becomes
        // (0,1),(0,0.5),(1,1),(1,0.5) and samples the 0.5..1 band.
        for(int i=0;i<normalArray.length;i++){

            if(i%2!=0){
                normalArray[i]=1f-normalArray[i];
            }
        }


        // The same flip turns the right set into (0,0.5),(0,0),(1,0.5),(1,0), which samples the
        // 0..0.5 band.
        for(int i=0;i<colorArray.length;i++){

            if(i%2!=0){
                colorArray[i]=1f-colorArray[i];
            }
        }

        // There are two floats per vertex, so 8 floats give a stride of 4, which is the vertex
        // count passed to glDrawArrays.
        stride = vertexArray.length/2;
    }

    /**
     * Allocates vertex, texture and color buffers after geometry is initialized.
     */
    @Override
    public void uploadBuffers() {
        // Each float takes 4 bytes, and GL reads a direct buffer in native byte order. This method
        // reads the arrays that buildGeometry assigns, so it must run after it.
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexArray);
        // put leaves the position at the end of the data; rewinding to 0 makes GL read from the
        // first float. The other two buffers need the same rewind.
        vertexBuffer.position(0);
        normalBuffer = ByteBuffer.allocateDirect(normalArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        normalBuffer.put(normalArray);
        normalBuffer.position(0);
        colorBuffer = ByteBuffer.allocateDirect(colorArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorBuffer.put(colorArray);
        colorBuffer.position(0);
    }


    /**
     * This only logs; this mesh is rendered through drawLeftEye or drawRightEye.
     */
    @Override
    public void draw(float[] modelViewProjectionMatrix, int texId, float[] texMatrix) {
        Logger.log("没有draw方法实现,可调用drawLeftEye/drawRightEye");
    }

    /**
     * 左眼投影
     * @param projectMatrix  模型投影矩阵
     */
    @Override
    public void drawLeftEye(float[] projectMatrix, int texId, float[] texMatrix) {

        // Binds the program, then points the 2-component position attribute and the left-eye
        // texture coordinates at their buffers before drawing.
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, normalBuffer);

        // The sampler uniform is set to 0 to match texture unit GL_TEXTURE0, where the external
        // OES texture is bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, texMatrix, 0);

        // Draws the 4 strip vertices as two triangles.
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, stride);

        // Disabling both arrays keeps their enabled state from carrying over to the next draw
        // call.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

    }

    /**
     * Follows the same steps as drawLeftEye but feeds colorBuffer, so this eye samples the 0..0.5
     * band of the texture.
     */
    @Override
    public void drawRightEye(float[] projectMatrix, int texId, float[] texMatrix) {


        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, colorBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, texMatrix, 0);

        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, stride);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }


}
