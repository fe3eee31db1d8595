/*
 * Builds a stereo skybox from 30 vertices drawn as plain triangles. One position buffer is shared,
 * and two texture-coordinate sets differ only in which half of the texture's t range each eye
 * samples. Calls must run in order: loadHandles with a linked program, then buildGeometry to fill
 * the arrays and stride, then uploadBuffers to copy them into direct buffers, then drawLeftEye and
 * drawRightEye each frame; draw itself only logs.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.opengl.GLES10;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractStereoMesh;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SkyboxMesh extends AbstractStereoMesh {

  private float sqrt2 = 1.414214F;
  /**
   * These are texture insets: halfGap 0.0016 and smallGap 0.0012 sum to gapSum 0.0028, and
   * gapScaled (set in the constructor to 1.0 × halfGap, also 0.0016) is the third inset; they pull
   * each coordinate slightly inside its cell, so an edge at 0.25 becomes 0.2472 or 0.2528.
   */
  private float halfGap = 0.0016F;
  private float smallGap = 0.0012F;
  private float gapSum = this.halfGap + this.smallGap;
  private float gapScaled;

  public SkyboxMesh()
  {
    this.gapScaled = (1.0F * this.halfGap);
  }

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
    // Ten triangles of three xyz vertices; each joins an apex at y = sqrt2 or y = -sqrt2 to two
    // points on the y = 0 plane such as (1, 0, -1), and the order must match the texture pairs
    // below one to one.
    this.vertexCoords = new float[] { 0.0F, this.sqrt2, -0.0F, 0.0F, -0.0F, 1.0F, -1.0F, -0.0F, 1.0F, -1.0F, 0.0F, -1.0F, -1.0F, 0.0F, 1.0F, 0.0F, -this.sqrt2, 0.0F, 0.0F, this.sqrt2, 0.0F, -1.0F, -0.0F, -1.0F, 1.0F, -0.0F, -1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, -1.0F, -0.0F, -this.sqrt2, 0.0F, 0.0F, this.sqrt2, -0.0F, 1.0F, -0.0F, 1.0F, 0.0F, -0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, -this.sqrt2, -0.0F, 0.0F, this.sqrt2, 0.0F, -1.0F, -0.0F, 1.0F, -1.0F, -0.0F, -1.0F, 1.0F, 0.0F, -1.0F, -1.0F, 0.0F, -1.0F, 0.0F, -this.sqrt2, 0.0F, -0.0F, this.sqrt2, 0.0F, 1.0F, -0.0F, -1.0F, 1.0F, -0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F, -this.sqrt2, -0.0F };
    // One s,t pair per vertex; s steps through quarters from 0 to 1 and t stays in 0.5 to 1 with
    // each edge inset, e.g. the third pair is (0.25 - 0.0028, 0.75 - 0.0012) = (0.2472, 0.7488).
    this.texCoordsLeft = new float[] { 0.0F, 0.5F + this.gapScaled, 0.0F, 0.75F - this.smallGap, 0.25F - this.gapSum, 0.75F - this.smallGap, 0.5F - this.gapSum, 0.5F + this.smallGap, 0.0F + this.gapSum, 0.5F + this.smallGap, 0.25F, 0.75F - this.gapScaled, 0.5F, 0.5F + this.gapScaled, 0.25F + this.gapSum, 0.75F - this.smallGap, 0.75F - this.gapSum, 0.75F - this.smallGap, 1.0F - this.gapSum, 0.5F + this.smallGap, 0.5F + this.gapSum, 0.5F + this.smallGap, 0.75F, 0.75F - this.gapScaled, 1.0F, 0.5F + this.gapScaled, 0.75F + this.gapSum, 0.75F - this.smallGap, 1.0F, 0.75F - this.smallGap, 0.25F - this.gapSum, 0.75F + this.smallGap, 0.0F, 0.75F + this.smallGap, 0.0F, 1.0F - this.gapScaled, 0.25F, 0.75F + this.gapScaled, 0.0F + this.gapSum, 1.0F - this.smallGap, 0.5F - this.gapSum, 1.0F - this.smallGap, 0.75F - this.gapSum, 0.75F + this.smallGap, 0.25F + this.gapSum, 0.75F + this.smallGap, 0.5F, 1.0F - this.gapScaled, 0.75F, 0.75F + this.gapScaled, 0.5F + this.gapSum, 1.0F - this.smallGap, 1.0F - this.gapSum, 1.0F - this.smallGap, 1.0F, 0.75F + this.smallGap, 0.75F + this.gapSum, 0.75F + this.smallGap, 1.0F, 1.0F - this.gapScaled };
    // Same layout with every t lowered by 0.5, so the first pair is (0, 0.0016) against the left
    // set's (0, 0.5016).
    this.texCoordsRight = new float[] { 0.0F, 0.0F + this.gapScaled, 0.0F, 0.25F - this.smallGap, 0.25F - this.gapSum, 0.25F - this.smallGap, 0.5F - this.gapSum, 0.0F + this.smallGap, 0.0F + this.gapSum, 0.0F + this.smallGap, 0.25F, 0.25F - this.gapScaled, 0.5F, 0.0F + this.gapScaled, 0.25F + this.gapSum, 0.25F - this.smallGap, 0.75F - this.gapSum, 0.25F - this.smallGap, 1.0F - this.gapSum, 0.0F + this.smallGap, 0.5F + this.gapSum, 0.0F + this.smallGap, 0.75F, 0.25F - this.gapScaled, 1.0F, 0.0F + this.gapScaled, 0.75F + this.gapSum, 0.25F - this.smallGap, 1.0F, 0.25F - this.smallGap, 0.25F - this.gapSum, 0.25F + this.smallGap, 0.0F, 0.25F + this.smallGap, 0.0F, 0.5F - this.gapScaled, 0.25F, 0.25F + this.gapScaled, 0.0F + this.gapSum, 0.5F - this.smallGap, 0.5F - this.gapSum, 0.5F - this.smallGap, 0.75F - this.gapSum, 0.25F + this.smallGap, 0.25F + this.gapSum, 0.25F + this.smallGap, 0.5F, 0.5F - this.gapScaled, 0.75F, 0.25F + this.gapScaled, 0.5F + this.gapSum, 0.5F - this.smallGap, 1.0F - this.gapSum, 0.5F - this.smallGap, 1.0F, 0.25F + this.smallGap, 0.75F + this.gapSum, 0.25F + this.smallGap, 1.0F, 0.5F - this.gapScaled };
    // 翻转 t 坐标
    for (int i = 0; i < this.texCoordsLeft.length; i++) {
      // Odd indices are t; after 1 - t the left eye samples t in 0 to 0.5 (0.5016 becomes 0.4984)
      // and the right eye 0.5 to 1.
      if (i % 2 != 0) {
        this.texCoordsLeft[i] = (1.0F - this.texCoordsLeft[i]);
      }
    }
    for (int i = 0; i < this.texCoordsRight.length; i++) {
      if (i % 2 != 0) {
        this.texCoordsRight[i] = (1.0F - this.texCoordsRight[i]);
      }
    }
    // Vertex count, 90 / 3 = 30, used as the count for glDrawArrays.
    this.stride = (this.vertexCoords.length / 3);
  }

  @Override
  public final void uploadBuffers()
  {
    // Length shifted left by 2 gives bytes, four per float; native order lets GL read the floats
    // as stored, and position(0) rewinds after put so the pointer starts at the first vertex.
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
    // The program must be current before its locations are fed; positions are 3 floats each (5126
    // is GL_FLOAT, stride 0 means tightly packed), and textureId must be a GL_TEXTURE_EXTERNAL_OES
    // (36197) texture on unit GL_TEXTURE0 (33984), which the sampler value 0 selects.
    GLES20.glUseProgram(this.program);
    GLES20.glEnableVertexAttribArray(this.positionHandle);
    GLES20.glVertexAttribPointer(this.positionHandle, 3, 5126, false, 0, this.vertexBuffer);
    GLES20.glEnableVertexAttribArray(this.texCoordLocation);
    GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 0, this.texBufferLeft);
    GLES20.glActiveTexture(33984);
    GLES20.glBindTexture(36197, textureId);
    GLES20.glUniform1i(this.textureLocation, 0);
    GLES20.glUniformMatrix4fv(this.projectMatrixLocation, 1, false, projection, 0);
    GLES20.glUniformMatrix4fv(this.stMatrixLocation, 1, false, stMatrix, 0);
    // Mode 4 is GL_TRIANGLES, so the 30 vertices form 10 separate triangles.
    GLES10.glDrawArrays(4, 0, this.stride);
    GLES20.glDisableVertexAttribArray(this.positionHandle);
    GLES20.glDisableVertexAttribArray(this.texCoordLocation);
  }

  @Override
  public final void drawRightEye(float[] projection, int textureId, float[] stMatrix)
  {
    // Same steps as drawLeftEye, reading texture coordinates from texBufferRight instead.
    GLES20.glUseProgram(this.program);
    GLES20.glEnableVertexAttribArray(this.positionHandle);
    GLES20.glVertexAttribPointer(this.positionHandle, 3, 5126, false, 0, this.vertexBuffer);
    GLES20.glEnableVertexAttribArray(this.texCoordLocation);
    GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 0, this.texBufferRight);
    GLES20.glActiveTexture(33984);
    GLES20.glBindTexture(36197, textureId);
    GLES20.glUniform1i(this.textureLocation, 0);
    GLES20.glUniformMatrix4fv(this.projectMatrixLocation, 1, false, projection, 0);
    GLES20.glUniformMatrix4fv(this.stMatrixLocation, 1, false, stMatrix, 0);
    GLES10.glDrawArrays(4, 0, this.stride);
    GLES20.glDisableVertexAttribArray(this.positionHandle);
    GLES20.glDisableVertexAttribArray(this.texCoordLocation);
  }
}
