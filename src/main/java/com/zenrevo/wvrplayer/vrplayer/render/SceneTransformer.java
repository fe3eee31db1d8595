package com.zenrevo.wvrplayer.vrplayer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zenrevo.wvrplayer.vrplayer.mesh.BoxRenderer;
import com.zenrevo.wvrplayer.vrplayer.mesh.CubeFaceMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.DiamondMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.FlatQuadRenderer;
import com.zenrevo.wvrplayer.vrplayer.mesh.HalfCubeMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.HemisphereRenderer;
import com.zenrevo.wvrplayer.vrplayer.mesh.OctaMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.OctahedronMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.ScreenQuadMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.SideBySideSphereRenderer;
import com.zenrevo.wvrplayer.vrplayer.mesh.SkyboxMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.SphereCapMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.SphereMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.SphereRenderer;
import com.zenrevo.wvrplayer.vrplayer.mesh.SphereRenderer2;
import com.zenrevo.wvrplayer.vrplayer.mesh.StereoQuadMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.StereoSphereRenderer;
import com.zenrevo.wvrplayer.vrplayer.mesh.TopBottomSphereRenderer;
import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractMesh;
import com.zenrevo.wvrplayer.vrplayer.render.mesh.base.AbstractStereoMesh;
import com.zenrevo.wvrplayer.vrplayer.render.shader.PanoVideoShader;
import com.zenrevo.wvrplayer.vrplayer.render.shader.PanelVideoShader;
import com.zenrevo.wvrplayer.vrplayer.render.shader.PanoPictureShader;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;

/**
 * Container for all 3D scene meshes.
 * Creates the meshes and their shader programs, and draws the mesh for the
 * selected video mode followed by the bitmap overlays.
 */
public class SceneTransformer {
    /**
     * Mesh fields are created in createRenderers(). Until then every field here is null, so
     * loadPrograms(), prepareRenderers() and any draw call would throw.
     */
    private AbstractStereoMesh panoramaRenderer;
    private AbstractStereoMesh fisheyeRenderer;
    private AbstractMesh stereoRenderer;
    private AbstractMesh cubeRenderer;
    private AbstractMesh leftEyeRenderer;
    private AbstractStereoMesh rightEyeRenderer;
    private AbstractStereoMesh topRenderer;
    private AbstractMesh bottomRenderer;
    private AbstractStereoMesh frontRenderer;
    private AbstractStereoMesh backRenderer;
    private HemisphereRenderer overlayRenderer;
    private BoxRenderer curvedRenderer;

    private AbstractStereoMesh leftRenderer;
    private AbstractStereoMesh rightRenderer;
    private AbstractMesh flatRenderer;
    private AbstractStereoMesh domeRenderer;
    private AbstractStereoMesh halfDomeRenderer;
    private AbstractMesh tileRenderer;

    // Programs for different texture types
    private GlProgram panelProgram;
    private GlProgram panoProgram;
    private GlProgram domeProgram;
    private GlProgram boxProgram;

    /**
     * This must run first. loadPrograms() and prepareRenderers() dereference every mesh created
     * here without null checks.
     */
    public void createRenderers() {
        panoramaRenderer = new StereoSphereRenderer();
        fisheyeRenderer = new SphereMesh();
        stereoRenderer = new SphereRenderer();
        cubeRenderer = new DiamondMesh();
        leftEyeRenderer = new ScreenQuadMesh();
        rightEyeRenderer = new StereoQuadMesh();
        topRenderer = new FlatQuadRenderer();
        bottomRenderer = new SphereRenderer2();
        frontRenderer = new SideBySideSphereRenderer();
        backRenderer = new TopBottomSphereRenderer();
        overlayRenderer = new HemisphereRenderer();
        curvedRenderer = new BoxRenderer();
        
        leftRenderer = new OctaMesh();
        rightRenderer = new SkyboxMesh();
        flatRenderer = new OctahedronMesh();
        domeRenderer = new CubeFaceMesh();
        halfDomeRenderer = new HalfCubeMesh();
        tileRenderer = new SphereCapMesh();
    }

    /**
     * Call this after createRenderers(). Each mesh loads its handles from the program it is given
     * here, so changing a mesh's program means changing its line here. Modes 0, 1 and 4 use the
     * plain OES program; the other video meshes share the projected OES program.
     */
    public void loadPrograms() {
        panelProgram = new PanelVideoShader();
        panoProgram = new PanoVideoShader();
        domeProgram = new PanoPictureShader();
        boxProgram = new PanoPictureShader();

        // The mesh types named as stereo pairs still share one program instance with the mono
        // ones.
        panoramaRenderer.loadHandles(panoProgram);
        fisheyeRenderer.loadHandles(panoProgram);
        stereoRenderer.loadHandles(panoProgram);
        cubeRenderer.loadHandles(panoProgram);
        leftEyeRenderer.loadHandles(panelProgram);
        rightEyeRenderer.loadHandles(panelProgram);
        topRenderer.loadHandles(panelProgram);
        bottomRenderer.loadHandles(panoProgram);
        frontRenderer.loadHandles(panoProgram);
        backRenderer.loadHandles(panoProgram);
        overlayRenderer.loadHandles(domeProgram);
        curvedRenderer.loadHandles(boxProgram);
        
        leftRenderer.loadHandles(panoProgram);
        rightRenderer.loadHandles(panoProgram);
        flatRenderer.loadHandles(panoProgram);
        domeRenderer.loadHandles(panoProgram);
        halfDomeRenderer.loadHandles(panoProgram);
        tileRenderer.loadHandles(panoProgram);
    }

    /**
     * Call this after loadPrograms(). For every mesh, geometry is built before its buffers are
     * uploaded, so the upload carries the freshly built data.
     */
    public void prepareRenderers() {
        panoramaRenderer.buildGeometry();
        panoramaRenderer.uploadBuffers();
        fisheyeRenderer.buildGeometry();
        fisheyeRenderer.uploadBuffers();
        stereoRenderer.buildGeometry();
        stereoRenderer.uploadBuffers();
        cubeRenderer.buildGeometry();
        cubeRenderer.uploadBuffers();
        leftEyeRenderer.buildGeometry();
        leftEyeRenderer.uploadBuffers();
        rightEyeRenderer.buildGeometry();
        rightEyeRenderer.uploadBuffers();
        topRenderer.buildGeometry();
        topRenderer.uploadBuffers();
        bottomRenderer.buildGeometry();
        bottomRenderer.uploadBuffers();
        frontRenderer.buildGeometry();
        frontRenderer.uploadBuffers();
        backRenderer.buildGeometry();
        backRenderer.uploadBuffers();
        overlayRenderer.buildGeometry();
        overlayRenderer.uploadBuffers();
        // The initial box size is 0.55. setPanoramaBitmap() rebuilds the box with the caller's
        // size.
        curvedRenderer.buildBox(0.55f);
        curvedRenderer.uploadBuffers();
        
        leftRenderer.buildGeometry();
        leftRenderer.uploadBuffers();
        rightRenderer.buildGeometry();
        rightRenderer.uploadBuffers();
        flatRenderer.buildGeometry();
        flatRenderer.uploadBuffers();
        domeRenderer.buildGeometry();
        domeRenderer.uploadBuffers();
        halfDomeRenderer.buildGeometry();
        halfDomeRenderer.uploadBuffers();
        tileRenderer.buildGeometry();
        tileRenderer.uploadBuffers();
    }

    /**
     * A non-null bitmap replaces the box program and rebuilds the box at boxSize. A null bitmap
     * releases the program and nulls it, which stops drawBox() in drawBoxOverlay(). The
     * context argument is not read. If curvedRenderer is null, because createRenderers() has not
     * run, the call does nothing.
     */
    public void setPanoramaBitmap(final Context context, final float boxSize, final Bitmap renderOverlayBitmap) {
        if (renderOverlayBitmap != null) {
            if (curvedRenderer != null) {
                // The old program is released before a new one is made, so repeated calls do not
                // keep earlier programs alive in this class.
                curvedRenderer.releaseProgram();
                boxProgram = null;
                boxProgram = new PanoPictureShader();
                curvedRenderer.loadHandles(boxProgram);
                curvedRenderer.buildBox(boxSize);
                curvedRenderer.setTexture(renderOverlayBitmap);
            }
        } else {
            if (curvedRenderer != null) {
                curvedRenderer.releaseProgram();
                boxProgram = null;
            }
        }
    }

    /**
     * This follows the same pattern as setPanoramaBitmap(), but for the dome overlay and without
     * changing its geometry. A null bitmap disables drawDome() in drawDomeOverlay().
     */
    public void setOverlayBitmap(final Context context, final Bitmap renderOverlayBitmap) {
        if (renderOverlayBitmap != null) {
            if (overlayRenderer != null) {
                overlayRenderer.releaseProgram();
                domeProgram = null;
                domeProgram = new PanoPictureShader();
                overlayRenderer.loadHandles(domeProgram);
                overlayRenderer.setTexture(renderOverlayBitmap);
            }
        } else {
            if (overlayRenderer != null) {
                overlayRenderer.releaseProgram();
                domeProgram = null;
            }
        }
    }

    /**
     * This rebuilds and re-uploads only the meshes for modes 0, 1 and 4, the ones bound to the
     * plain OES program.
     */
    public void resetOverlayRenderers() {
        leftEyeRenderer.buildGeometry();
        leftEyeRenderer.uploadBuffers();
        rightEyeRenderer.buildGeometry();
        rightEyeRenderer.uploadBuffers();
        topRenderer.buildGeometry();
        topRenderer.uploadBuffers();
    }

    /**
     * Render content for the given mode, using the left-eye view of stereo meshes.
     * @param effectMode The current display mode
     * @param vpMatrix View-projection matrix
     * @param textureId The video texture
     * @param stMatrix The video texture's transform matrix
     */
    public void draw(int effectMode, float[] vpMatrix, int textureId, float[] stMatrix) {
        // Render the main content based on mode
        switch (effectMode) {
            // Modes 10 and 11 have no case here or in either correction method, so they draw
            // nothing at all. Any other unlisted value also falls to the default and draws
            // nothing.
            case 0:
                leftEyeRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 1:
                rightEyeRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 2:
                cubeRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 3:
                bottomRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 4:
                topRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 5:
                frontRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 6:
                backRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 7:
                panoramaRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 8:
                fisheyeRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 9:
                stereoRenderer.draw(vpMatrix, textureId, stMatrix);
                break;

            case 12:
                leftRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;

            case 13:
                rightRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 14:
                flatRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 15:
                domeRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 16:
                halfDomeRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 17:
                tileRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            default:
                break;
        }
        // Order matters. Both corrections rotate vpMatrix in place.
        // The box drawn afterwards therefore sees the dome's 180° turn, and for modes 3, 5 and 6
        // it also sees its own 90° turn. The caller's array stays rotated after the call returns.
        drawDomeOverlay(effectMode, vpMatrix);
        drawBoxOverlay(effectMode, vpMatrix);
    }

    /**
     * Render content for the given mode, using the left-eye view of stereo meshes.
     * @param effectMode The current display mode
     * @param vpMatrix View-projection matrix for current eye
     * @param textureId The video texture
     * @param stMatrix The video texture's transform matrix
     */
    public void drawLeftEye(int effectMode, float[] vpMatrix, int textureId, float[] stMatrix) {
        // These cases are identical to draw(). Stereo meshes draw their left-eye view
        // and mono meshes draw the same way in both methods.
        switch (effectMode) {
            case 0:
                leftEyeRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 1:
                rightEyeRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 2:
                cubeRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 3:
                bottomRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 4:
                topRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 5:
                frontRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 6:
                backRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 7:
                panoramaRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 8:
                fisheyeRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 9:
                stereoRenderer.draw(vpMatrix, textureId, stMatrix);
                break;

            case 12:
                leftRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;

            case 13:
                rightRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 14:
                flatRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 15:
                domeRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 16:
                halfDomeRenderer.drawLeftEye(vpMatrix, textureId, stMatrix);
                break;
            case 17:
                tileRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            default:
                break;
        }
        drawDomeOverlay(effectMode, vpMatrix);
        drawBoxOverlay(effectMode, vpMatrix);
    }

    /**
     * Render content for the given mode, using the right-eye view of stereo meshes.
     * @param effectMode The current display mode
     * @param vpMatrix View-projection matrix for current eye
     * @param textureId The video texture
     * @param stMatrix The video texture's transform matrix
     */
    public void drawRightEye(int effectMode, float[] vpMatrix, int textureId, float[] stMatrix) {
        // This is the right-eye counterpart. Only the stereo meshes change to drawRightEye().
        // Modes 0, 2, 3, 9, 14 and 17 draw exactly as in the left-eye methods.
        switch (effectMode) {
            case 0:
                leftEyeRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 1:
                rightEyeRenderer.drawRightEye(vpMatrix, textureId, stMatrix);
                break;
            case 2:
                cubeRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 3:
                bottomRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 4:
                topRenderer.drawRightEye(vpMatrix, textureId, stMatrix);
                break;
            case 5:
                frontRenderer.drawRightEye(vpMatrix, textureId, stMatrix);
                break;
            case 6:
                backRenderer.drawRightEye(vpMatrix, textureId, stMatrix);
                break;
            case 7:
                panoramaRenderer.drawRightEye(vpMatrix, textureId, stMatrix);
                break;
            case 8:
                fisheyeRenderer.drawRightEye(vpMatrix, textureId, stMatrix);
                break;
            case 9:
                stereoRenderer.draw(vpMatrix, textureId, stMatrix);
                break;

            case 12:
                leftRenderer.drawRightEye(vpMatrix, textureId, stMatrix);
                break;

            case 13:
                rightRenderer.drawRightEye(vpMatrix, textureId, stMatrix);
                break;

            case 14:
                flatRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            case 15:
                domeRenderer.drawRightEye(vpMatrix, textureId, stMatrix);
                break;
            case 16:
                halfDomeRenderer.drawRightEye(vpMatrix, textureId, stMatrix);
                break;
            case 17:
                tileRenderer.draw(vpMatrix, textureId, stMatrix);
                break;
            default:
                break;
        }
        drawDomeOverlay(effectMode, vpMatrix);
        drawBoxOverlay(effectMode, vpMatrix);

    }

    /**
     * This draws the curved box overlay only when both the renderer and its program exist. Modes
     * 2, 3, 5, 6, 7, 8, 9, 12 to 17 draw it; 0, 1 and 4 never do. The switches are separate, so a
     * mode matching none of them skips the box.
     */
    private void drawBoxOverlay(int effectMode, float[] vpMatrix) {
        switch (effectMode) {
            case 2:
            case 12:
            case 13:
                // vpMatrix arrives here unrotated for modes 2, 12 and 13, since
                // drawDomeOverlay() does not touch them.
                if (curvedRenderer != null && boxProgram != null) {
                    curvedRenderer.drawBox(vpMatrix);
                }
                break;
        }
        switch (effectMode) {
            case 3:
            case 5:
            case 6:
                // This rotation is applied before the null check, so vpMatrix is turned 90° about
                // Y even when no box is drawn. For mode 3 the net turn is 90°, because mode 3 gets
                // no 180° dome turn.
                Matrix.rotateM(vpMatrix, 0, 90, 0.0f, 1.0f, 0.0f);
                if (curvedRenderer != null && boxProgram != null) {
                    curvedRenderer.drawBox(vpMatrix);
                }
                break;
        }
        switch (effectMode) {
            case 9:
            case 7:
            case 8:
            // For these modes vpMatrix already carries the 180° dome turn, so the box is drawn
            // with that rotation.
            case 17:
                if (curvedRenderer != null && boxProgram != null) {
                    curvedRenderer.drawBox(vpMatrix);
                }
                break;
        }

        switch (effectMode) {
            case 14:
            case 15:
            case 16:
                if (curvedRenderer != null && boxProgram != null) {
                    curvedRenderer.drawBox(vpMatrix);
                }
                break;
        }
    }

    /**
     * This draws the dome overlay for modes 7, 8, 9, 14, 15, 16 and 17 when its program exists.
     */
    private void drawDomeOverlay(int effectMode, float[] vpMatrix) {
        switch (effectMode) {
            case 9:
            case 7:
            case 8:
            case 17:
                // The 180° turn is applied to the caller's matrix whether or not the dome is
                // drawn, and drawBoxOverlay() then inherits it. For example, mode 7 with no
                // overlay bitmap still leaves vpMatrix rotated by 180°.
                Matrix.rotateM(vpMatrix, 0, 180, 0.0f, 1.0f, 0.0f);
                if (overlayRenderer != null && domeProgram != null) {
                    overlayRenderer.drawDome(vpMatrix);
                }
                break;
        }

        switch (effectMode) {
            case 14:
            case 15:
            case 16:
                // Rotate 180° around Y before drawing the overlay dome.
                Matrix.rotateM(vpMatrix, 0, 180, 0.0f, 1.0f, 0.0f);
                if (overlayRenderer != null && domeProgram != null) {
                    overlayRenderer.drawDome(vpMatrix);
                }
                break;
        }
    }
}
