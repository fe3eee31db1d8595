/*
 * Holds one GL program id plus the locations of its position, texture-coordinate, texture,
 * ST-matrix and MVP-matrix inputs, and exposes each value twice: through its own getter and
 * through the matching GlProgram method. The fields are protected and nothing here assigns them,
 * so they read as 0 until a subclass sets them.
 */
package com.zenrevo.wvrplayer.vrplayer.render.shader.base;

import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;

public class BaseShader implements GlProgram {

	protected int mShaderProgram;// 程序
	protected int muSTMatrixHandle;
	protected int mTextureCoordinateHandle;
	protected int mPositionHandle;
	protected int mMVPMatrixHandle;
	protected int mTextureHandle;

	/**
	 * @return the muSTMatrixHandle
	 */
	public int getMuSTMatrixHandle() {
		return muSTMatrixHandle;
	}

	/**
	 * @return the mShaderProgram
	 */
	public int getmShaderProgram() {
		return mShaderProgram;
	}

	/**
	 * @return the mPositionHandle
	 */
	public int getmPositionHandle() {
		return mPositionHandle;
	}

	/**
	 * @return the mMVPMatrixHandle
	 */
	public int getmMVPMatrixHandle() {
		return mMVPMatrixHandle;
	}

	/**
	 * @return the mTextureCoordinateHandle
	 */
	public int getmTextureCoordinateHandle() {
		return mTextureCoordinateHandle;
	}

	/**
	 * @return the mTextureHandle
	 */
	public int getmTextureHandle() {
		return mTextureHandle;
	}

	/**
	 * Each GlProgram method returns the same field as the matching getter above, so the two sets
	 * of accessors always agree.
	 */
	@Override
	public int getProgram() {
		return mShaderProgram;
	}

	@Override
	public int getPositionLocation() {
		return mPositionHandle;
	}

	@Override
	public int getStMatrixLocation() {
		return muSTMatrixHandle;
	}

	@Override
	public int getTexCoordLocation() {
		return mTextureCoordinateHandle;
	}

	@Override
	public int getTextureLocation() {
		return mTextureHandle;
	}

	/**
	 * The projection location is the MVP matrix handle, not a separate uniform.
	 */
	@Override
	public int getProjectMatrixLocation() {
		return mMVPMatrixHandle;
	}

}
