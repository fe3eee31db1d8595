/*
 * Checks the vertex and texture arrays that four mesh classes fill, each built by buildGeometry
 * and then uploadBuffers before its public arrays are read. The flat quad's layout depends on
 * static fields of ScreenQuadMesh, so that test sets them first and sets them back at its end. The
 * other meshes need no setup.
 */
package com.zenrevo.wvrplayer.vrplayer.render.mesh.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zenrevo.wvrplayer.vrplayer.mesh.OctahedronMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.ScreenQuadMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.SphereRenderer;
import com.zenrevo.wvrplayer.vrplayer.mesh.StereoQuadMesh;

import org.junit.Test;

public class MeshGeometryTest {

    @Test
    public void aFlatQuadFitsTheFrameInTheScreen() {
        ScreenQuadMesh.aspectRatio = 2f;
        ScreenQuadMesh.screenAspect = 1f;
        ScreenQuadMesh.rotation = 0;
        ScreenQuadMesh quad = new ScreenQuadMesh();
        quad.buildGeometry();
        quad.uploadBuffers();

        // a square frame on a 2:1 screen: full height, half width, with t flipped
        assertArrayEquals(new float[] {-0.5f, 1, -0.5f, -1, 0.5f, 1, 0.5f, -1}, quad.vertexArray, 1e-6f);
        assertArrayEquals(new float[] {0, 1, 0, 0, 1, 1, 1, 0}, quad.texCoordArray, 0);
        assertEquals(4, quad.stride);
        // The static fields outlive this test, so they are set back to 1.7777778 for the next test
        // that builds a quad.
        ScreenQuadMesh.aspectRatio = 1.7777778F;
        ScreenQuadMesh.screenAspect = 1.7777778F;
    }

    @Test
    public void aSphereMeshLiesOnTheUnitSphere() {
        SphereRenderer sphere = new SphereRenderer();
        sphere.buildGeometry();
        sphere.uploadBuffers();

        // 60 bands of 61 vertex pairs
        assertEquals(60 * 61 * 2, sphere.stride);
        // Each of the 7320 vertices counted by stride takes an s and a t, so the array holds 14640
        // floats.
        assertEquals(sphere.stride * 2, sphere.texCoordArray.length);
        for (int i = 0; i < sphere.vertexArray.length; i += 3) {
            float x = sphere.vertexArray[i];
            float y = sphere.vertexArray[i + 1];
            float z = sphere.vertexArray[i + 2];
            assertEquals(1f, x * x + y * y + z * z, 1e-5f);
        }
    }

    @Test
    public void anOctahedronMeshHasSixTrianglesBetweenItsPoles() {
        OctahedronMesh octahedron = new OctahedronMesh();
        octahedron.buildGeometry();
        octahedron.uploadBuffers();

        // 18 vertices make six triangles of three vertices each, and 36 texture floats give each
        // vertex one s,t pair.
        assertEquals(18, octahedron.vertexCount);
        assertEquals(36, octahedron.texCoordData.length);
        // Index 1 is the y of the first vertex and index 13 (4 × 3 + 1) the y of the fifth; both
        // are compared exactly, with no tolerance.
        assertEquals(1.414214f, octahedron.vertexData[1], 0);
        assertEquals(-1.414214f, octahedron.vertexData[13], 0);
    }

    @Test
    public void aStereoMeshGivesEachEyeItsHalfOfTheFrame() {
        StereoQuadMesh stereo = new StereoQuadMesh();
        stereo.buildGeometry();
        stereo.uploadBuffers();

        // Walks s,t pairs: the right eye's s is the left eye's plus 0.5 and its t is unchanged, so
        // with the left eye spanning s 0 to 0.5 the right eye spans 0.5 to 1.
        for (int i = 0; i < stereo.texCoordsLeft.length; i += 2) {
            assertEquals(stereo.texCoordsLeft[i] + 0.5f, stereo.texCoordsRight[i], 0);
            assertEquals(stereo.texCoordsLeft[i + 1], stereo.texCoordsRight[i + 1], 0);
        }
        assertArrayEquals(new float[] {0, 1, 0, 0, 0.5f, 1, 0.5f, 0}, stereo.texCoordsLeft, 0);
    }
}
