package com.zenrevo.wvrplayer.vrplayer.render.mesh.base;

import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Base for meshes: holds vertex, texture-coordinate and index data plus GL handle fields, which
 * subclasses fill in.
 */
public abstract class AbstractMesh {
    protected float[] vertexArray;
    protected FloatBuffer vertexBuffer;
    protected float[] texCoordArray;
    protected FloatBuffer texCoordBuffer;
    protected ArrayList vertices = new ArrayList();
    protected ArrayList indices = new ArrayList();
    protected int stride;
    protected int vertexCount;
    protected int positionHandle;
    protected int textureHandle;
    protected int mvpHandle;
    protected int colorHandle;
    protected int programId;

    public abstract void init();
    public abstract void release();
    /**
     * The source matrix is read from srcOffset in srcMatrix; the result goes to dstMatrix.
     */
    public abstract void computeMatrix(float[] srcMatrix, int srcOffset, float[] dstMatrix);
    public abstract void draw(GlProgram glProgram);
}
