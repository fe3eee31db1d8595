package com.zenrevo.wvrplayer.vrplayer.render.utils;

import android.opengl.Matrix;

public class MatrixHelper {

    /**
     * Writes a perspective projection into m: fovy is the vertical angle in degrees, aspect the
     * width over the height.
     */
    public static void perspectiveM(float[] m, float fovy, float aspect, float zNear, float zFar) {
        Matrix.perspectiveM(m, 0, fovy, aspect, zNear, zFar);
    }
}
