/*
 * Draws video through one of ten mesh models, chosen by an integer render type from 0 to 9, and
 * can add a bottom overlay picture. The call order is fixed: newModel creates the models,
 * initModelData builds their vertex data and VBOs, and initShader attaches one of two shared
 * shaders to each. Every other method reads the model fields, so any of them called before
 * newModel throws a NullPointerException. Mono-view and left-eye drawing pick the same mesh half.
 * Right-eye drawing differs only for the stereo types. After each draw, the overlay is drawn for
 * the sphere-like types.
 */
package com.zenrevo.wvrplayer.vrplayer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zenrevo.wvrplayer.vrplayer.render.model.BottomOverlayView;
import com.zenrevo.wvrplayer.vrplayer.render.model.HalfSphere;
import com.zenrevo.wvrplayer.vrplayer.render.model.HalfSphereLR;
import com.zenrevo.wvrplayer.vrplayer.render.model.HalfSphereTD;
import com.zenrevo.wvrplayer.vrplayer.render.model.Octahedron;
import com.zenrevo.wvrplayer.vrplayer.render.model.Rectangle;
import com.zenrevo.wvrplayer.vrplayer.render.model.RectangleStereoLR;
import com.zenrevo.wvrplayer.vrplayer.render.model.RectangleStereoTD;
import com.zenrevo.wvrplayer.vrplayer.render.model.Sphere;
import com.zenrevo.wvrplayer.vrplayer.render.model.SphereStereoLR;
import com.zenrevo.wvrplayer.vrplayer.render.model.SphereStereoTD;
import com.zenrevo.wvrplayer.vrplayer.render.model.base.BaseModel;
import com.zenrevo.wvrplayer.vrplayer.render.model.base.BaseStereoModel;
import com.zenrevo.wvrplayer.vrplayer.render.shader.PanelVideoShader;
import com.zenrevo.wvrplayer.vrplayer.render.shader.PanoPictureShader;
import com.zenrevo.wvrplayer.vrplayer.render.shader.PanoVideoShader;
import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;

public class RendererImpl implements VideoRender.Renderer {

    private BottomOverlayView bottomOverlayView;

    /**
     * Render type mapping, as the draw switches use it: 0 rectangle, 1 rectangle LR, 2 octahedron,
     * 3 sphere, 4 rectangle TD, 5 sphere LR, 6 sphere TD, 7 half sphere LR, 8 half sphere TD, 9
     * half sphere.
     */
    private BaseModel rectangle;
    private BaseModel octahedron;
    private BaseModel sphere;
    private BaseModel halfSphere;
    private BaseStereoModel rectangleStereoLR;
    private BaseStereoModel rectangleStereoTD;
    private BaseStereoModel sphereStereoLR;
    private BaseStereoModel sphereStereoTD;
    private BaseStereoModel halfSphereLR;
    private BaseStereoModel halfSphereTD;

    private BaseShader panelVideoShader;
    private BaseShader panoVideoShader;
    private BaseShader panoPictureShader;

    @Override
    public void newModel() {

        halfSphereLR = new HalfSphereLR();

        halfSphereTD = new HalfSphereTD();

        halfSphere = new HalfSphere();

        octahedron = new Octahedron();

        rectangle = new Rectangle();

        rectangleStereoLR = new RectangleStereoLR();

        rectangleStereoTD = new RectangleStereoTD();

        sphere = new Sphere();

        sphereStereoLR = new SphereStereoLR();

        sphereStereoTD = new SphereStereoTD();
    }

    @Override
    public void initShader(Context context) {
        // The two shader objects are each shared by several models: the three rectangle models use
        // the panel shader and the other seven use the pano shader.
        panelVideoShader = new PanelVideoShader();
        panoVideoShader = new PanoVideoShader();

        halfSphereLR.loadShaderProgram(panoVideoShader);

        halfSphereTD.loadShaderProgram(panoVideoShader);

        halfSphere.loadShaderProgram(panoVideoShader);

        octahedron.loadShaderProgram(panoVideoShader);

        rectangle.loadShaderProgram(panelVideoShader);

        rectangleStereoLR.loadShaderProgram(panelVideoShader);

        rectangleStereoTD.loadShaderProgram(panelVideoShader);

        sphere.loadShaderProgram(panoVideoShader);

        sphereStereoLR.loadShaderProgram(panoVideoShader);

        sphereStereoTD.loadShaderProgram(panoVideoShader);
    }

    @Override
    public void initModelData() {
        // Each model builds its data before its VBOs, because the buffers are filled from that
        // data.
        halfSphereLR.initData();
        halfSphereLR.initVBOS();

        halfSphereTD.initData();
        halfSphereTD.initVBOS();

        halfSphere.initData();
        halfSphere.initVBOS();

        octahedron.initData();
        octahedron.initVBOS();

        rectangle.initData();
        rectangle.initVBOS();

        rectangleStereoLR.initData();
        rectangleStereoLR.initVBOS();

        rectangleStereoTD.initData();
        rectangleStereoTD.initVBOS();

        sphere.initData();
        sphere.initVBOS();

        sphereStereoLR.initData();
        sphereStereoLR.initVBOS();

        sphereStereoTD.initData();
        sphereStereoTD.initVBOS();
    }

    @Override
    public void initBottomOverlayView(Context context, float width, Bitmap bottomOverlayBmp) {
        if(bottomOverlayBmp != null) {
            if(bottomOverlayView == null) {
                bottomOverlayView = new BottomOverlayView(context);
                panoPictureShader = new PanoPictureShader();
                bottomOverlayView.loadShaderProgram(panoPictureShader);
                bottomOverlayView.updateData(width);
                bottomOverlayView.updateTexture(context, bottomOverlayBmp);
            } else {
                // The old overlay's program is deleted before the overlay is replaced, so its GL
                // program is not left behind.
                bottomOverlayView.deleteProgram();
                panoPictureShader = null;
                bottomOverlayView = null;

                bottomOverlayView = new BottomOverlayView(context);
                panoPictureShader = new PanoPictureShader();
                bottomOverlayView.loadShaderProgram(panoPictureShader);
                bottomOverlayView.updateData(width);
                bottomOverlayView.updateTexture(context, bottomOverlayBmp);
            }
        } else {
            // Once the overlay is null, renderBottomView skips the overlay draw for every type,
            // though the matrix rotation still happens.
            if(bottomOverlayView != null) {
                bottomOverlayView.deleteProgram();
                bottomOverlayView = null;
                bottomOverlayView = null;
            }
        }
    }

    @Override
    public void resetRectangle() {
        rectangle.initData();
        rectangle.initVBOS();

        rectangleStereoLR.initData();
        rectangleStereoLR.initVBOS();

        rectangleStereoTD.initData();
        rectangleStereoTD.initVBOS();
    }

    @Override
    public void onDrawMonocular(int renderType, float[] mMVPMatrix, int textureId, float[] mSTMatrix) {
        switch(renderType) {
            case 0:
                rectangle.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 1:
                rectangleStereoLR.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 2:
                octahedron.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 3:
                sphere.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 4:
                rectangleStereoTD.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 5:
                sphereStereoLR.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 6:
                sphereStereoTD.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 7:
                halfSphereLR.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 8:
                halfSphereTD.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 9:
                halfSphere.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
        }

        // The overlay comes after the model, so in draw order it is laid over the scene. For types
        // 3, 5 to 9 this also rotates the caller's mMVPMatrix array in place.
        renderBottomView(renderType, mMVPMatrix);
    }

    @Override
    public void onDrawLeftEye(int renderType, float[] mMVPMatrix, int textureId, float[] mSTMatrix) {
        switch(renderType) {
            case 0:
                rectangle.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 1:
                rectangleStereoLR.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 2:
                octahedron.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 3:
                sphere.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 4:
                rectangleStereoTD.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 5:
                sphereStereoLR.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 6:
                sphereStereoTD.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 7:
                halfSphereLR.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 8:
                halfSphereTD.drawLeftEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 9:
                halfSphere.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
        }

        renderBottomView(renderType, mMVPMatrix);
    }

    @Override
    public void onDrawRightEye(int renderType, float[] mMVPMatrix, int textureId, float[] mSTMatrix) {
        // Types 0, 2, 3 and 9 draw the same full mono model as the left eye. Only the LR and TD
        // types switch to their right-eye half here.
        switch(renderType) {
            case 0:
                rectangle.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 1:
                rectangleStereoLR.drawRightEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 2:
                octahedron.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 3:
                sphere.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 4:
                rectangleStereoTD.drawRightEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 5:
                sphereStereoLR.drawRightEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 6:
                sphereStereoTD.drawRightEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 7:
                halfSphereLR.drawRightEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 8:
                halfSphereTD.drawRightEye(mMVPMatrix, textureId, mSTMatrix);
                break;
            case 9:
                halfSphere.draw(mMVPMatrix, textureId, mSTMatrix);
                break;
        }

        renderBottomView(renderType, mMVPMatrix);
    }

    // Draws the bottom overlay; sphere types turn it by 90 degrees, half-sphere types by 180
    private void renderBottomView(int renderType, float[] mMVPMatrix) {
        // The octahedron draws the overlay with the matrix unchanged. Types 0, 1 and 4 get no
        // overlay at all.
        if(renderType == 2 && bottomOverlayView != null) {
            bottomOverlayView.drawView(mMVPMatrix);
        }

        // Matrix.rotateM writes into the passed array, so after the call the caller holds the
        // rotated matrix. For renderType 5 the array comes back turned 90 degrees about the y
        // axis.
        if(renderType == 3 || renderType == 5 || renderType == 6) {
            Matrix.rotateM(mMVPMatrix, 0, 90, 0f, 1f, 0f);
            if(bottomOverlayView != null) {
                bottomOverlayView.drawView(mMVPMatrix);
            }
        }

        if(renderType == 9 || renderType == 7 || renderType == 8) {
            // A second call within the same frame would turn the matrix further. The caller must
            // hand over a fresh matrix for each eye.
            Matrix.rotateM(mMVPMatrix, 0, 180, 0f, 1f, 0f);
            if(bottomOverlayView != null) {
                bottomOverlayView.drawView(mMVPMatrix);
            }
        }
    }

    @Override
    public void deleteProgram() {

    }
}
