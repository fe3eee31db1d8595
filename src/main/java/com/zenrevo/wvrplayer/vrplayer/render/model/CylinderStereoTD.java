/*
 * Builds and draws a cylinder around the viewer for top-bottom stereo video. Both eyes share one
 * set of vertices, but each has its own texture coordinates, sampling v in [0, 0.5] for the left
 * eye and [0.5, 1] for the right. initData fills the vertex and per-eye texture lists band by
 * band, and initVBOS copies them into direct float buffers. drawLeftEye and drawRightEye bind the
 * caller's external OES texture with its transform matrix and draw every vertex as one triangle
 * strip. loadShaderProgram, initData and initVBOS must run in that order before either eye is
 * drawn.
 */
package com.zenrevo.wvrplayer.vrplayer.render.model;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.model.base.BaseStereoModel;
import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 360 片子 上下 排版的圆柱形
 */
public class CylinderStereoTD extends BaseStereoModel
{

	/**
	 * Half the cylinder's height: vertices run in y from height down to -height.
	 */
	private float height = 1f;
	private float radius = 1f;

	/**
	 * 以纬度为基准,一竖列一竖列的渲染
	 */

	//下面2行分个数的意思,就是一个平面分成多大的小片(细化的程度). 越多,圆柱形越圆
	private int perVertexW = 60;
	/**
	 * perVertexW counts bands down the cylinder and perVertexH counts steps around it; perRadius
	 * is one step's angle, 2π/120 = 3°, and perW and perH are the matching texture steps, 1/60 and
	 * 1/120.
	 */
	private int perVertexH = 120;
	private double perRadius = 2 * Math.PI / (float)perVertexH;
	private double perW = (float) 1 / perVertexW;
	private double perH = (float) 1 / perVertexH;

	public CylinderStereoTD(Context context)
	{
	}

	@Override
	public void loadShaderProgram(BaseShader baseShader)
	{
		program = baseShader.getmShaderProgram();
		mPositionHandle = baseShader.getmPositionHandle();
		muSTMatrixHandle = baseShader.getMuSTMatrixHandle();
		mTextureCoordinateHandle = baseShader.getmTextureCoordinateHandle();
		mTextureHandle = baseShader.getmTextureHandle();
		mMVPMatrixHandle = baseShader.getmMVPMatrixHandle();
	}

	@Override
	public void initData()
	{
		// Each pass of w adds 121 vertex pairs, or 242 vertices, so the mesh holds 60 × 242 =
		// 14520. h runs to perVertexH inclusive, so the last pair at 360° closes the ring where u
		// reaches 1.
		for (int w = 0; w < perVertexW; w++)
		{
			for (int h = 0; h <= perVertexH; h++)
			{
				//上左
				float w1_l = (float) ((w + 1) * perW) / 2;
				float h1_l = (float) (h * perH);
				//下左
				float w2_l = (float) (w * perW) / 2;
				float h2_l = (float) (h * perH);

				leftTextureList.add(h1_l);
				leftTextureList.add(w1_l);
				leftTextureList.add(h2_l);
				leftTextureList.add(w2_l);


				//上右
				float w1_r = (float) ((w + 1) * perW) / 2 + 0.5f;
				float h1_r = (float) (h * perH);
				//下右
				float w2_r = (float) (w * perW) / 2 + 0.5f;
				float h2_r = (float) (h * perH);

				rightTextureList.add(h1_r);
				rightTextureList.add(w1_r);
				rightTextureList.add(h2_r);
				rightTextureList.add(w2_r);


				//上方的点
				float x1 = (float) (radius * Math.cos(h * perRadius));
				float z1 = (float) (radius * Math.sin(h * perRadius));
				// perVertexW / 2 is integer 30, so each band is height/30 tall: w = 0 spans y from
				// 1 to about 0.967, and w = 59 ends at 1 - 60/30 = -1.
				float y1 = height - height * (w + 1) / (perVertexW / 2);
				//底部
				float x2 = (float) (radius * Math.cos(h * perRadius));
				float z2 = (float) (radius * Math.sin(h * perRadius));
				float y2 = height - height * w / (perVertexW / 2);


				// Each pair is the row-(w+1) point first, which is lower in y, then the row-w
				// point; the texture lists use the same order, so index i matches across all three
				// lists.
				vertexList.add(x1);
				vertexList.add(y1);
				vertexList.add(z1);
				vertexList.add(x2);
				vertexList.add(y2);
				vertexList.add(z2);

			}

		}


		// 3 floats per vertex here and 2 in each texture list, which initVBOS relies on when
		// sizing its arrays.
		vertexCount = vertexList.size() / 3;
	}



	@Override
	public void initVBOS()
	{
		// Unboxes the lists into arrays sized from vertexCount, then into native-order direct
		// buffers rewound to 0; initData must have filled the lists first.
		vertexArray = new float[vertexCount * 3];
		for (int i = 0; i < vertexArray.length; i++)
		{
			vertexArray[i] = (vertexList.get(i));
		}

		vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertexArray);
		vertexBuffer.position(0);

		//左眼纹理
		leftTextureArray = new float[vertexCount * 2];
		for (int i = 0; i < leftTextureArray.length; i++)
		{
			leftTextureArray[i] = (leftTextureList.get(i));

		}
		leftTextureBuffer = ByteBuffer.allocateDirect(leftTextureArray.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		leftTextureBuffer.put(leftTextureArray);
		leftTextureBuffer.position(0);

		//右眼纹理
		rightTextureArray = new float[vertexCount * 2];
		for (int i = 0; i < rightTextureArray.length; i++)
		{
			rightTextureArray[i] = (rightTextureList.get(i));
		}
		rightTextureBuffer = ByteBuffer.allocateDirect(rightTextureArray.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		rightTextureBuffer.put(rightTextureArray);
		rightTextureBuffer.position(0);
	}


	@Override
	public void draw(float[] mMVPMatrix, int texture, float[] mSTMatrix)
	{
		// This model needs a per-eye texture buffer, so this method only logs, and drawing goes
		// through drawLeftEye or drawRightEye.
		Logger.log("没有draw方法实现,可调用drawLeftEye/drawRightEye");
	}


	@Override
	public void drawLeftEye(float[] mMVPMatrix, int texture, float[] mSTMatrix)
	{
		GLES20.glUseProgram(program);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, 3,
				GLES20.GL_FLOAT, false, 0, vertexBuffer);


		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2,
				GLES20.GL_FLOAT, false, 0, leftTextureBuffer);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// The video texture is an external OES texture on unit 0; the caller's mSTMatrix goes to
		// the texture-transform uniform alongside the MVP matrix.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
		GLES20.glUniform1i(mTextureHandle, 0);

		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);


		// All bands form one strip. At each join, the last pair of band w and the first pair of
		// band w+1 sit on the same vertical line at 360° and 0°, so the bridging triangles are
		// collinear and cover no area.
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertexCount);

		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);

	}

	@Override
	public void drawRightEye(float[] mMVPMatrix, int texture, float[] mSTMatrix)
	{
		GLES20.glUseProgram(program);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, 3,
				GLES20.GL_FLOAT, false, 0, vertexBuffer);


		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
		// Identical to drawLeftEye except for this buffer, which selects v 0.5 to 1.
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2,
				GLES20.GL_FLOAT, false, 0, rightTextureBuffer);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
		GLES20.glUniform1i(mTextureHandle, 0);

		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);

		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertexCount);

		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);

	}

	@Override
	public void deleteProgram()
	{
		// Frees the program and releases the lists, arrays and buffers; the texture passed to the
		// draw methods is left alone.
		GLES20.glDeleteProgram(program);


		if (vertexList != null)
		{
			vertexList.clear();
			vertexList.trimToSize();
			vertexList = null;
		}

		if (leftTextureList != null)
		{
			leftTextureList.clear();
			leftTextureList.trimToSize();
			leftTextureList = null;
		}

		if (rightTextureList != null)
		{
			rightTextureList.clear();
			rightTextureList.trimToSize();
			rightTextureList = null;
		}




		vertexArray = null;
		leftTextureArray = null;
		rightTextureArray = null;
		vertexBuffer = null;
		leftTextureBuffer = null;
		rightTextureBuffer = null;

	}


}
