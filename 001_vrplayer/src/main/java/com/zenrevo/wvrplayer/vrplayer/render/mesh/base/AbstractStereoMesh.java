package com.zenrevo.wvrplayer.vrplayer.render.mesh.base;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Adds normal and color data, and two more matrix hooks with computeMatrix's array-plus-offset
 * signature.
 */
public abstract class AbstractStereoMesh extends AbstractMesh {
    protected float[] normalArray;
    protected FloatBuffer normalBuffer;
    protected float[] colorArray;
    protected FloatBuffer colorBuffer;
    protected ArrayList normals = new ArrayList();
    protected ArrayList colors = new ArrayList();

    public abstract void updateMatrix(float[] srcMatrix, int srcOffset, float[] dstMatrix);
    public abstract void applyMatrix(float[] srcMatrix, int srcOffset, float[] dstMatrix);
}
