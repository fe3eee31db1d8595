/*
 * Builds a quad that fits content of ratio aspectRatio inside a screen of ratio screenAspect, and
 * turns the sampled image by 90, 180 or 270 degrees. The three static fields are shared by every
 * instance and read only in buildGeometry, so changes take effect only when buildGeometry and
 * uploadBuffers run again.
 */
package com.zenrevo.wvrplayer.vrplayer.mesh;

import android.opengl.GLES10;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractMesh;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ScreenQuadMesh extends AbstractMesh {

  public static int rotation = 0;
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
    float f = screenAspect;
    // For 90 and 270 the screen ratio is inverted; any other value leaves f as it is and later
    // gets the case 0 coordinates.
    switch (rotation) {
      case 90:
      case 270:
        f = 1.0f / f;
        break;
      case 0:
      case 180:
        break;
    }
    // If the screen is at least as wide as the content, the quad keeps full width and its height
    // is aspectRatio / f, e.g. f = 2.0 against 1.778 gives y = ±0.889. Otherwise it keeps full
    // height, e.g. rotation 90 on a 1.778 screen gives f = 0.5625 and x = ±0.316. Corners run
    // top-left, bottom-left, top-right, bottom-right, the order the strip needs.
    if (f >= aspectRatio)
      this.vertexArray = new float[] { -1.0F, aspectRatio / f, -1.0F, -aspectRatio / f, 1.0F, aspectRatio / f, 1.0F, -aspectRatio / f };
    else {
      this.vertexArray = new float[] { -f / aspectRatio, 1.0F, -f / aspectRatio, -1.0F, f / aspectRatio, 1.0F, f / aspectRatio, -1.0F };
    }
    switch (rotation) {
      default:
      // Pairs follow the corner order; rotation 0 gives the top-left corner (0, 0), which the flip
      // below makes (0, 1).
      case 0:     this.texCoordArray = new float[] { 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F };
      break;
      case 90:
      this.texCoordArray = new float[] { 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F };
      break;
      case 180:
      this.texCoordArray = new float[] { 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F };
      break;
      case 270:
      this.texCoordArray = new float[] { 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F };
      break;
    }
    // 翻转 t 坐标
    for (int i = 0; i < this.texCoordArray.length; i++) {
      if (i % 2 != 0)
        this.texCoordArray[i] = (1.0F - this.texCoordArray[i]);
    }
    this.stride = (this.vertexArray.length / 2);
  }

  @Override
  public final void uploadBuffers()
  {
    this.vertexBuffer = ByteBuffer.allocateDirect(this.vertexArray.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.vertexBuffer.put(this.vertexArray);
    this.vertexBuffer.position(0);
    this.texCoordBuffer = ByteBuffer.allocateDirect(this.texCoordArray.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.texCoordBuffer.put(this.texCoordArray);
    this.texCoordBuffer.position(0);
  }

  @Override
  public final void draw(float[] projection, int textureId, float[] stMatrix)
  {
    GLES20.glUseProgram(this.program);
    GLES20.glEnableVertexAttribArray(this.positionHandle);
    GLES20.glVertexAttribPointer(this.positionHandle, 2, 5126, false, 0, this.vertexBuffer);
    GLES20.glEnableVertexAttribArray(this.texCoordLocation);
    GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 0, this.texCoordBuffer);
    GLES20.glActiveTexture(33984);
    GLES20.glBindTexture(36197, textureId);
    GLES20.glUniform1i(this.textureLocation, 0);
    // Mode 5 is GL_TRIANGLE_STRIP, so the four corners make two triangles; the projection argument
    // is not used.
    GLES20.glUniformMatrix4fv(this.stMatrixLocation, 1, false, stMatrix, 0);
    GLES10.glDrawArrays(5, 0, this.stride);
    GLES20.glDisableVertexAttribArray(this.positionHandle);
    GLES20.glDisableVertexAttribArray(this.texCoordLocation);
  }
}
