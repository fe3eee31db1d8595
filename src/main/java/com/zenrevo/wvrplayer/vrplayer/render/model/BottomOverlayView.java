/*
 * Draws a flat textured square below the viewer, made of two triangles at one negative y height
 * and textured from a bitmap rather than from the texture the other models take. loadShaderProgram
 * copies the program and the attribute and uniform handles from a shader. updateData builds the
 * square for a given size and fills the vertex and texture-coordinate buffers. updateTexture
 * uploads a bitmap into the texture kept in the texture field, and drawView renders with all of
 * these, so those three must run first; draw itself only logs.
 */
package com.zenrevo.wvrplayer.vrplayer.render.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.model.base.BaseModel;
import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;
import com.zenrevo.wvrplayer.vrplayer.render.utils.TextureHelper;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 底部的平面遮罩
 */
public class BottomOverlayView extends BaseModel
{
	/**
	 * One-element array holding the GL texture name: filled by updateTexture through
	 * TextureHelper, bound by drawView and deleted by deleteProgram.
	 */
	private int[] texture = new int[1];


	public BottomOverlayView(Context context)
	{
		
	}

	@Override
	public void loadShaderProgram(BaseShader baseShader)
	{
		program = baseShader.getmShaderProgram();
		mPositionHandle = baseShader.getmPositionHandle();
		mTextureCoordinateHandle = baseShader.getmTextureCoordinateHandle();
		mTextureHandle = baseShader.getmTextureHandle();
		mMVPMatrixHandle = baseShader.getmMVPMatrixHandle();
	}

	@Override
	public void initData()
	{
	}
	
	public void updateData(float screenSize) {
		initDate2(screenSize);
		initVBOS();
	}

	public void initDate2(float screenSize)
	{
		//超出(0,1)范围时使用默认值
		if (screenSize >= 1 || screenSize <= 0)
		{
			screenSize = 0.55f;
		}
		// All six vertices share y = -sqrt(1 - s²), which puts each edge midpoint, such as (s, y,
		// 0), at distance 1 from the origin; for s = 0.55, y ≈ -0.835 and x and z span -0.55 to
		// 0.55.
		vertexArray = new float[] {
				-screenSize, -(float) Math.sqrt(1-screenSize*screenSize), -screenSize,
				-screenSize, -(float) Math.sqrt(1-screenSize*screenSize), screenSize,
				screenSize, -(float) Math.sqrt(1-screenSize*screenSize), screenSize,

				-screenSize, -(float) Math.sqrt(1-screenSize*screenSize), -screenSize,
				screenSize, -(float) Math.sqrt(1-screenSize*screenSize), screenSize,
				screenSize, -(float) Math.sqrt(1-screenSize*screenSize), -screenSize,
		};

		// u follows x and v follows z: corner (-s, -s) gets (0,0) and (s, s) gets (1,1), matching
		// the two triangles above vertex for vertex.
		textureArray = new float[]{
				0, 0,
				0, 1,
				1, 1,

				0, 0,
				1, 1,
				1, 0
		};

		// 18 floats / 3 = 6 vertices, drawn as two separate triangles.
		vertexCount = vertexArray.length / 3;
	}


	@Override
	public void initVBOS()
	{
		// 4 bytes per float in native byte order for GL; position(0) rewinds after put so drawing
		// starts at the first vertex. This reads the arrays set by initDate2, which is why
		// updateData calls it second.
		vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertexArray);
		vertexBuffer.position(0);

		textureBuffer = ByteBuffer.allocateDirect(textureArray.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBuffer.put(textureArray);
		textureBuffer.position(0);
	}

	@Override
	public void draw(float[] mMVPMatrix, int texture, float[] mSTMatrix)
	{
		Logger.log("没有draw方法实现,可调用drawView");
	}

	@Override
	public void deleteProgram()
	{
		// After this, loadShaderProgram, updateData and updateTexture are needed again before
		// another drawView, since the program, texture and buffers are gone.
		GLES20.glDeleteProgram(program);
		GLES20.glDeleteTextures(1,texture,0);
		vertexArray = null;
		textureArray = null;
		vertexBuffer = null;
		textureBuffer = null;
	}


	/***************************************以下方法为应用重新方法*****************************************/


	public void updateTexture(Context context, Bitmap bitmap){
		if (bitmap != null){
			// A null bitmap leaves the current texture unchanged.
			TextureHelper.loadTextureWithBitmap(texture,bitmap,false);
		}
	}

	/**
	 * 此方法抽离于draw
	 * @param mMVPMatrix
	 */
	public void drawView(float[] mMVPMatrix)
	{
		GLES20.glUseProgram(program);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, 3,
				GLES20.GL_FLOAT, false, 0, vertexBuffer);

		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2,
				GLES20.GL_FLOAT, false, 0, textureBuffer);

		// The bitmap texture is a plain GL_TEXTURE_2D on unit 0, and the sampler uniform is set to
		// that unit number.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);

		GLES20.glUniform1i(mTextureHandle, 0);

		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);


		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, vertexCount);

		// Attribute arrays are disabled so they are not left enabled pointing at these buffers for
		// later draws.
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);

	}
}
