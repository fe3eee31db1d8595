/*
 * Turns a pending GL error into a RuntimeException with the GLU error text, but only when
 * isDebuggable returns true; it returns false here, so checkGlError returns at once.
 */
package com.zenrevo.wvrplayer.vrplayer.render.utils;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.util.Log;

public class GLErrorChecker {

	public static boolean isDebuggable() {
		return false;
	}

	static String className;

	private static void getMethodNames(StackTraceElement[] sElements) {

		// Index 0 is checkGlError itself, so index 1 is its caller, whose file name becomes the
		// log tag.
		className = sElements[1].getFileName();

	}

	public static void checkGlError(String what) {
		if (!isDebuggable()) {
			return;
		}
		Throwable throwable = new Throwable();
		getMethodNames(throwable.getStackTrace());
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e(className, "checkGLESError"+" and what = ["+what+"]");
			throw new RuntimeException(what + ": " + GLU.gluErrorString(error));
		}
	}
}
