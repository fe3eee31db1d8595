package com.zenrevo.wvrplayer.vrplayer.shader;

/**
 * A linked GL program and the locations that the meshes draw with. BaseShader implements it.
 */
public interface GlProgram {
    int getProgram();

    int getPositionLocation();

    int getStMatrixLocation();

    int getTexCoordLocation();

    int getTextureLocation();

    int getProjectMatrixLocation();
}
