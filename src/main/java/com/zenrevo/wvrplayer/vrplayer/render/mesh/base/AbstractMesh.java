/*
 * Abstract base for meshes that keeps shared geometry state: vertex and texture-coordinate arrays,
 * lists and buffers, a stride and vertex count, and the GL program and its attribute and uniform
 * locations. Subclasses build the geometry, upload it, look up handles from a GlProgram and draw
 * with a projection, a texture and its transform.
 */
package com.zenrevo.wvrplayer.vrplayer.render.mesh.base;

import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public abstract class AbstractMesh {
    protected float[] vertexArray;
    protected FloatBuffer vertexBuffer;
    protected float[] texCoordArray;
    protected FloatBuffer texCoordBuffer;
    protected ArrayList<Float> vertices = new ArrayList<>();
    protected ArrayList<Float> indices = new ArrayList<>();
    protected int stride;
    protected int vertexCount;
    protected int positionHandle;
    protected int program;
    protected int positionLocation;
    protected int stMatrixLocation;
    protected int texCoordLocation;
    protected int textureLocation;
    protected int projectMatrixLocation;
    protected float[] vertexData;
    protected float[] texCoordData;
    protected float[] vertexCoords;
    protected ArrayList<Float> vertexList = new ArrayList<>();
    protected ArrayList<Float> texCoordList = new ArrayList<>();

    public abstract void buildGeometry();
    public abstract void uploadBuffers();
    /**
     * Draws with the projection, the texture and the texture's transform matrix.
     */
    public abstract void draw(float[] projectMatrix, int textureId, float[] stMatrix);
    /**
     * Fills the location fields, such as positionLocation and textureLocation, from the given
     * program.
     */
    public abstract void loadHandles(GlProgram glProgram);
}
