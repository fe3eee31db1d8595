/*
 * Builds and draws a unit half sphere with z ≥ 0, textured from an external OES texture. initData
 * walks polar angle 0 to π in 60 rows and azimuth 0 to π in 60 steps, storing each row as a run of
 * vertex pairs with matching texture coordinates. initVBOS copies these into direct buffers. draw
 * binds the texture and matrices and renders each row as its own triangle strip, so
 * loadShaderProgram, initData and initVBOS must run before it.
 */
package com.zenrevo.wvrplayer.vrplayer.render.model;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.model.base.BaseModel;
import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * 半球体
 */
public class HalfSphere extends BaseModel
{

	//下面2行分个数的意思,就是一个平面分成多大的小片(细化的程度). 越多,球体越圆
	private int perVertexW = 60;
	private int perVertexH = 60;
	/**
	 * π/60 = 3° serves both as the polar step between rows and as the azimuth step around; 60 rows
	 * cover pole to pole and 60 steps cover half a turn.
	 */
	private double perRadius = Math.PI / (float) perVertexH;
	private double perW = (float) 1 / perVertexW;
	private double perH = (float) 1 / perVertexH;
	/**
	 * Each row emits (perVertexH + 1) pairs, so this count, (60 + 1) × 2 = 122, matches a row only
	 * while perVertexW equals perVertexH; change the two together.
	 */
	private int vertexCountPerStrip = (perVertexW + 1) * 2;

	public HalfSphere() {

	}

	@Override
	public void loadShaderProgram(BaseShader baseShader) {
		program = baseShader.getmShaderProgram();
		mPositionHandle = baseShader.getmPositionHandle();
		muSTMatrixHandle = baseShader.getMuSTMatrixHandle();
		mTextureCoordinateHandle = baseShader.getmTextureCoordinateHandle();
		mTextureHandle = baseShader.getmTextureHandle();
		mMVPMatrixHandle = baseShader.getmMVPMatrixHandle();
	}

	@Override
	public void initData() {
		for (int w = 0; w < perVertexW; w++)
		{
			for (int h = 0; h <= perVertexH; h++)
			{
				//上
				float w1_l = (float) ((w + 1) * perW);
				// u = h/60 follows azimuth and v follows the polar row, 0 at y = 1 and 1 at y =
				// -1.
				float h1_l = (float) (h * perH);
				//下
				float w2_l = (float) (w * perW);
				float h2_l = (float) (h * perH);

				textureList.add(h1_l);
				textureList.add(w1_l);
				textureList.add(h2_l);
				textureList.add(w2_l);

				float x1, z1, y1, x2, z2, y2;


				//上方的点
				x1 = (float) (sin((w + 1) * perRadius) * cos(h * perRadius));
				z1 = (float) (sin((w + 1) * perRadius) * sin(h * perRadius));
				y1 = (float) (cos((w + 1) * perRadius));
				//底部
				x2 = (float) (sin(w * perRadius) * cos(h * perRadius));
				z2 = (float) (sin(w * perRadius) * sin(h * perRadius));
				y2 = (float) (cos(w * perRadius));

				vertexList.add(x1);
				vertexList.add(y1);
				vertexList.add(z1);
				vertexList.add(x2);
				vertexList.add(y2);
				vertexList.add(z2);

			}

		}


		// 60 rows × 122 = 7320 vertices.
		vertexCount = vertexList.size() / 3;
	}



	@Override
	public void initVBOS()
	{
		// Unboxes the lists into arrays sized from vertexCount, then into native-order direct
		// buffers rewound to 0; initData must have run first.
		vertexArray = new float[vertexCount * 3];
		for (int i = 0; i < vertexArray.length; i++)
		{
			vertexArray[i] = (vertexList.get(i));
		}

		vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertexArray);
		vertexBuffer.position(0);

		//纹理
		textureArray = new float[vertexCount * 2];
		for (int i = 0; i < textureArray.length; i++)
		{
			textureArray[i] = (textureList.get(i));

		}
		textureBuffer = ByteBuffer.allocateDirect(textureArray.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBuffer.put(textureArray);
		textureBuffer.position(0);
	}


	@Override
	public void draw(float[] mMVPMatrix, int texture, float[] mSTMatrix)
	{
		GLES20.glUseProgram(program);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, 3,
				GLES20.GL_FLOAT, false, 0, vertexBuffer);


		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2,
				GLES20.GL_FLOAT, false, 0, textureBuffer);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// External OES texture on unit 0, with the caller's mSTMatrix sent to the
		// texture-transform uniform.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
		GLES20.glUniform1i(mTextureHandle, 0);

		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);


		//每一竖列作为一个独立的三角形带绘制
		for (int i = 0; i < vertexCount; i += vertexCountPerStrip) {
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, vertexCountPerStrip);
		}

		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);

	}




	@Override
	public void deleteProgram()
	{
		// Frees the program and releases the lists, arrays and buffers; the texture passed to draw
		// is left alone.
		GLES20.glDeleteProgram(program);


		if (vertexList != null)
		{
			vertexList.clear();
			vertexList.trimToSize();
			vertexList = null;
		}

		if (textureList != null)
		{
			textureList.clear();
			textureList.trimToSize();
			textureList = null;
		}

		vertexArray = null;
		textureArray = null;
		vertexBuffer = null;
		textureBuffer = null;

	}

}
