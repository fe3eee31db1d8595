package com.zenrevo.wvrplayer.vrplayer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zenrevo.wvrplayer.vrplayer.render.model.PanoramaPictureView;
import com.zenrevo.wvrplayer.vrplayer.render.sensor.DisplayHelper;
import com.zenrevo.wvrplayer.vrplayer.render.shader.PanoPictureShader;
import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;
import com.zenrevo.wvrplayer.vrplayer.render.utils.MatrixHelper;
import com.zenrevo.wvrplayer.vrplayer.render.utils.TextureHelper;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one panorama picture for a GLSurfaceView. Its GL calls run on the GL thread, while
 * genTexture may be called from any thread.
 */
public class PictureRender implements GLSurfaceView.Renderer {

    private Context mContext;
    /**
     * A weak reference, so this renderer does not keep the view alive.
     */
    private WeakReference<GLSurfaceView> glSurfaceView;
    private DisplayHelper mHeadTracker;

    private PanoramaPictureView panoramaPictureView;

    private BaseShader panoPictureShader;

    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Default 16:9 ratio, replaced with the real ratio in onSurfaceChanged.
     */
    private float screenRatio = 16f / 9f;

    private int[] texture = new int[1];
    private Bitmap bmp;
    /**
     * Set by genTexture and cleared on the next frame, so each bitmap is uploaded once. Volatile
     * and set last, so the GL thread that sees it also sees the bitmap and flag set before it.
     */
    private volatile boolean pictureGeted = false;
    private boolean isBmpAutoRecycle = true;

    final float[] projectMatrix = new float[16];
    final float[] viewMatrix = new float[16];
    final float[] headView = new float[16];
    final float[] viewRotation = new float[16];
    final float[] mMVPMatrix = new float[16];

    public PictureRender(Context context, GLSurfaceView sv, DisplayHelper instance) {
        mContext = context;
        glSurfaceView = new WeakReference<>(sv);
        mHeadTracker = instance;

        Matrix.setIdentityM(projectMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(headView, 0);
        Matrix.setIdentityM(viewRotation, 0);
        Matrix.setIdentityM(mMVPMatrix, 0);

        // If RenderData has not built the view yet, onDrawFrame takes it once the data is ready.
        panoramaPictureView = RenderData.instance().getPanoramaPictureView();
    }


    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // A new shader on every surface creation, because GL programs do not survive loss of the
        // context.
        panoPictureShader = new PanoPictureShader();
        if(panoramaPictureView != null) {
            panoramaPictureView.loadShaderProgram(panoPictureShader);
        }

        // Called after the shader is loaded, so the listener may hand over a bitmap right away.
        if(onSurfaceRenderPreparedListener != null) {
            onSurfaceRenderPreparedListener.onViewPrepared();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;

        // Set the screen ratio
        screenRatio = (float) mScreenWidth / (float) mScreenHeight;

        // 110 degree vertical field of view, with near 0.1 and far 100.
        MatrixHelper.perspectiveM(projectMatrix, 110f, screenRatio, 0.1f, 100f);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // Nothing is drawn until the background init thread in RenderData has finished. Render
        // requests still go on below.
        if(RenderData.instance().isDataInited()) {
            if(panoramaPictureView == null) {
                panoramaPictureView = RenderData.instance().getPanoramaPictureView();
                panoramaPictureView.loadShaderProgram(panoPictureShader);
            }
            if(pictureGeted) {
                // Cleared before the upload, so a bitmap set during the upload is taken on the
                // next frame.
                pictureGeted = false;
                if(bmp != null) {
                    // The upload reuses texture[0]. The flag decides whether the helper may
                    // recycle the bitmap.
                    TextureHelper.loadTextureWithBitmap(texture, bmp, isBmpAutoRecycle);
                }
            }

            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            //支持透明
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // If head tracking is off, the last head pose (identity at first) is used.
            initViewRotationMatrix();
            GLES20.glViewport(0, 0, mScreenWidth, mScreenHeight);

            if(panoramaPictureView != null) {
                // Draws with texture[0] even before any upload, when it still holds 0.
                panoramaPictureView.drawView(mMVPMatrix, texture[0]);
            }
        }

        // Asks for the next frame at once, so frames keep coming while the view exists.
        if(glSurfaceView != null && glSurfaceView.get() != null) {
            glSurfaceView.get().requestRender();
        }
    }


    /**
     * Rebuilds the view matrix each frame from a camera at z 0.01 looking at the origin. The head
     * pose changes only while the head tracker is tracking.
     */
    public void initViewRotationMatrix() {
        //  Set the camera position (View matrix)
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 0.01f, 0f, 0f, 0f, 0f, 1f,
                0f);

        if (mHeadTracker != null && mHeadTracker.isTracking()) {
            mHeadTracker.getHeadView(headView, 0);

            // Turns the head pose by -90 degrees about Y before combining, which sets where the
            // picture starts facing.
            Matrix.rotateM(headView, 0, -90, 0, 1, 0);
        }
        Matrix.multiplyMM(viewRotation, 0, headView, 0, viewMatrix, 0);
        // MVP = projection × (head × view). No model matrix is used.
        Matrix.multiplyMM(mMVPMatrix, 0, projectMatrix, 0, viewRotation, 0);
    }




    /**
     * Only stores the bitmap. The upload happens on the GL thread in the next onDrawFrame.
     */
    public void genTexture(Bitmap bmp, boolean isAutoRecycle) {
        this.bmp = bmp;
        this.isBmpAutoRecycle = isAutoRecycle;
        this.pictureGeted = true;
    }



    public interface OnSurfaceRenderPreparedListener {
        void onViewPrepared();
    }

    private OnSurfaceRenderPreparedListener onSurfaceRenderPreparedListener;

    public void setSurfaceRenderPreparedListener(OnSurfaceRenderPreparedListener onSurfaceRenderPreparedListener) {
        this.onSurfaceRenderPreparedListener = onSurfaceRenderPreparedListener;
    }

}
