/*
 * Builds and draws one textured square lying flat below the origin, using a Bitmap texture.
 * buildBox fills the corner and texture-coordinate arrays and then calls uploadBuffers, which copies
 * them into native float buffers. loadHandles does not render; it only stores the program
 * handle and its locations in inherited fields, and setTexture uploads the bitmap into textureIds.
 * drawBox reads all of these, so buildBox, loadHandles and setTexture must run before it.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractMesh;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;
import com.zenrevo.wvrplayer.vrplayer.render.utils.TextureHelper;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BoxRenderer extends AbstractMesh {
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

    }

    public void buildBox(float radius) {
        // A radius outside the open range (0, 1) falls back to 0.55, which keeps 1 - r*r positive
        // for the square root below.
        if (radius >= 1 || radius <=0 ) {
            radius = 0.55f;
        }
        // With r = 0.55 every corner has y = -sqrt(0.6975), about -0.835, and each edge midpoint,
        // such as (-0.55, -0.835, 0), is at distance 1 from the origin.
        vertexArray = new float[]{
                // two triangles forming a square below the viewer, at y = -sqrt(1 - r^2)
                -radius, -(float)Math.sqrt(1-radius*radius), -radius,
                -radius, -(float)Math.sqrt(1-radius*radius), radius,
                radius, -(float)Math.sqrt(1-radius*radius), radius,
                -radius, -(float)Math.sqrt(1-radius*radius), -radius,
                radius, -(float)Math.sqrt(1-radius*radius), radius,
                radius, -(float)Math.sqrt(1-radius*radius), -radius,
        };
        texCoordArray = new float[] {
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                1.0f, 0.0f
        };
        // 18 floats divided by three components gives 6 vertices, which drawBox uses as its draw
        // count.
        stride = vertexArray.length / 3;
        uploadBuffers();
    }

    @Override
    public void uploadBuffers() {
        // Each float takes four bytes, hence the shift by two. Resetting the position to 0 makes
        // the attribute pointer start at the first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);
        texCoordBuffer = ByteBuffer.allocateDirect(texCoordArray.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoordArray);
        texCoordBuffer.position(0);
    }

    @Override
    public void draw(float[] textureMat, int texture, float[] projMat) {
        // Logs a message and draws nothing; drawBox does the drawing for this mesh.
        Logger.log("没有draw方法实现,可调用drawView");
    }

    public void releaseProgram() {
        GLES20.glDeleteProgram(program);
    }

    public void setTexture(Bitmap bitmap) {
        if (bitmap != null) {
            TextureHelper.loadTextureWithBitmap(textureIds, bitmap, false);
        }
    }

    public void drawBox(float[] matrix) {
        // With depth testing off and source-alpha blending on, the square is drawn over what is
        // already in the frame, and transparent bitmap pixels let it show through.
        GLES10.glDisable(GLES10.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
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
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, stride);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Only the program is unbound; blending stays on and depth testing stays off for any later
        // draws.
        GLES20.glUseProgram(0);
    }
}
