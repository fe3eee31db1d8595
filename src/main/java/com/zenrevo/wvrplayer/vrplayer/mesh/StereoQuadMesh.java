/*
 * Builds one letterboxed quad for side-by-side stereo frames: both eyes share the positions, while
 * the left eye's texture coordinates cover s from 0 to 0.5 and the right eye's from 0.5 to 1. The
 * static aspectRatio and screenAspect are separate from ScreenQuadMesh's fields of the same names
 * and are read only in buildGeometry, so they must be set on this class before buildGeometry and
 * uploadBuffers run. Each frame the caller draws with drawLeftEye and drawRightEye; draw only
 * logs.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.opengl.GLES10;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractStereoMesh;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StereoQuadMesh extends AbstractStereoMesh {

  public static float aspectRatio = 1.7777778F;
  public static float screenAspect = 1.7777778F;

  @Override
  public final void loadHandles(GlProgram program)
  {
    this.program = program.getProgram();
    this.positionHandle = program.getPositionLocation();
    this.stMatrixLocation = program.getStMatrixLocation();
    this.texCoordLocation = program.getTexCoordLocation();
    this.textureLocation = program.getTextureLocation();
    this.projectMatrixLocation = program.getProjectMatrixLocation();
  }

  @Override
  public final void buildGeometry()
  {
    // Same fitting as ScreenQuadMesh without rotation: a screen at least as wide keeps full width
    // with height aspectRatio / screenAspect, e.g. 2.0 against 1.778 gives y = ±0.889, else full
    // height with width screenAspect / aspectRatio.
    if (screenAspect >= aspectRatio)
      this.vertexCoords = new float[] { -1.0F, aspectRatio / screenAspect, -1.0F, -aspectRatio / screenAspect, 1.0F, aspectRatio / screenAspect, 1.0F, -aspectRatio / screenAspect };
    else {
      this.vertexCoords = new float[] { -screenAspect / aspectRatio, 1.0F, -screenAspect / aspectRatio, -1.0F, screenAspect / aspectRatio, 1.0F, screenAspect / aspectRatio, -1.0F };
    }
    // Left half in corner order; after the flip below it becomes (0,1),(0,0),(0.5,1),(0.5,0).
    this.texCoordsLeft = new float[] { 0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 0.0F, 0.5F, 1.0F };
    // The same corners shifted 0.5 in s; t is unchanged, so each eye sees the full frame height.
    this.texCoordsRight = new float[] { 0.5F, 0.0F, 0.5F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F };
    // 翻转 t 坐标
    for (int i = 0; i < this.texCoordsLeft.length; i++)
      if (i % 2 != 0)
        this.texCoordsLeft[i] = (1.0F - this.texCoordsLeft[i]);
    for (int i = 0; i < this.texCoordsRight.length; i++) {
      if (i % 2 != 0)
        this.texCoordsRight[i] = (1.0F - this.texCoordsRight[i]);
    }
    // Four corners of two floats each.
    this.stride = (this.vertexCoords.length / 2);
  }

  @Override
  public final void uploadBuffers()
  {
    // Bytes are the length shifted left by 2; position(0) rewinds after put so GL reads from the
    // first float.
    this.vertexBuffer = ByteBuffer.allocateDirect(this.vertexCoords.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.vertexBuffer.put(this.vertexCoords);
    this.vertexBuffer.position(0);
    this.texBufferLeft = ByteBuffer.allocateDirect(this.texCoordsLeft.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.texBufferLeft.put(this.texCoordsLeft);
    this.texBufferLeft.position(0);
    this.texBufferRight = ByteBuffer.allocateDirect(this.texCoordsRight.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.texBufferRight.put(this.texCoordsRight);
    this.texBufferRight.position(0);
  }

  @Override
  public final void draw(float[] projection, int textureId, float[] stMatrix)
  {
    Logger.log("没有draw方法实现,可调用drawLeftEye/drawRightEye");
  }

  @Override
  public final void drawLeftEye(float[] projection, int textureId, float[] stMatrix)
  {
    // Only x and y are stored per vertex; textureId must be a GL_TEXTURE_EXTERNAL_OES (36197)
    // texture on unit GL_TEXTURE0 (33984), and mode 5 below is GL_TRIANGLE_STRIP. The projection
    // argument is never uploaded.
    GLES20.glUseProgram(this.program);
    GLES20.glEnableVertexAttribArray(this.positionHandle);
    GLES20.glVertexAttribPointer(this.positionHandle, 2, 5126, false, 0, this.vertexBuffer);
    GLES20.glEnableVertexAttribArray(this.texCoordLocation);
    GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 0, this.texBufferLeft);
    GLES20.glActiveTexture(33984);
    GLES20.glBindTexture(36197, textureId);
    GLES20.glUniform1i(this.textureLocation, 0);
    GLES20.glUniformMatrix4fv(this.stMatrixLocation, 1, false, stMatrix, 0);
    GLES10.glDrawArrays(5, 0, this.stride);
    GLES20.glDisableVertexAttribArray(this.positionHandle);
    GLES20.glDisableVertexAttribArray(this.texCoordLocation);
  }

  @Override
  public final void drawRightEye(float[] projection, int textureId, float[] stMatrix)
  {
    // Same as drawLeftEye except that the texture coordinates come from texBufferRight.
    GLES20.glUseProgram(this.program);
    GLES20.glEnableVertexAttribArray(this.positionHandle);
    GLES20.glVertexAttribPointer(this.positionHandle, 2, 5126, false, 0, this.vertexBuffer);
    GLES20.glEnableVertexAttribArray(this.texCoordLocation);
    GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 0, this.texBufferRight);
    GLES20.glActiveTexture(33984);
    GLES20.glBindTexture(36197, textureId);
    GLES20.glUniform1i(this.textureLocation, 0);
    GLES20.glUniformMatrix4fv(this.stMatrixLocation, 1, false, stMatrix, 0);
    GLES10.glDrawArrays(5, 0, this.stride);
    GLES20.glDisableVertexAttribArray(this.positionHandle);
    GLES20.glDisableVertexAttribArray(this.texCoordLocation);
  }
}
