/*
 * Extends the mesh base with normal and color storage and separate left-eye and right-eye texture
 * coordinates, each kept as a list, an array and float buffers, and declares one draw call per eye
 * taking the same projection, texture id and texture-matrix arguments as draw.
 */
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
    protected ArrayList<Float> normals = new ArrayList<>();
    protected ArrayList<Float> colors = new ArrayList<>();
    /**
     * Per-eye counterparts of the base texCoordList, texCoordData and texCoordBuffer.
     */
    protected ArrayList<Float> leftTexCoordList = new ArrayList<>();
    protected ArrayList<Float> rightTexCoordList = new ArrayList<>();
    protected float[] texCoordsLeft;
    protected float[] texCoordsRight;
    protected float[] leftTexCoordData;
    protected float[] rightTexCoordData;
    protected FloatBuffer texCoordBufferLeft;
    protected FloatBuffer texCoordBufferRight;
    protected FloatBuffer texBufferLeft;
    protected FloatBuffer texBufferRight;
    protected FloatBuffer leftTexCoordBuffer;
    protected FloatBuffer rightTexCoordBuffer;

    /**
     * Each eye gets its own call, so a subclass can bind that eye's coordinates before drawing.
     */
    public abstract void drawLeftEye(float[] projectMatrix, int textureId, float[] stMatrix);
    public abstract void drawRightEye(float[] projectMatrix, int textureId, float[] stMatrix);
}
