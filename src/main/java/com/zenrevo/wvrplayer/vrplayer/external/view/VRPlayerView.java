/*
 * Hosts video drawn by a VideoTextureRenderer on an OpenGL ES 2.0 surface and forwards display
 * settings to it. The renderer reports surface creation and the first frame back here; this sets
 * surfaceReady and passes both events to an optional state listener. A lifecycle fragment relays
 * pause, resume and configuration changes to an optional LifecycleListener and to the
 * DisplayHelper. Rendering happens on demand and only while the surface is ready, visible and not
 * transparent.
 */
package com.zenrevo.wvrplayer.vrplayer.external.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

import com.zenrevo.wvrplayer.vrplayer.render.Lifecycle;
import com.zenrevo.wvrplayer.vrplayer.render.VideoTextureRenderer;
import com.zenrevo.wvrplayer.vrplayer.render.sensor.DisplayHelper;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;
import com.zenrevo.wvrplayer.vrplayer.util.lifecycle.LifecycleFragment;
import com.zenrevo.wvrplayer.vrplayer.util.lifecycle.LifecycleListener;

public class VRPlayerView extends GLSurfaceView implements Lifecycle, LifecycleListener {
    /**
     * Package-private, like displayHelper and lastTouchPos, so VRPlayerTouchListener can read
     * rotation, change yaw and keep its last drag sample.
     */
    VideoTextureRenderer renderer;
    DisplayHelper displayHelper;
    float lastTouchPos;
    private Lifecycle stateListener;
    /**
     * True from a resume until the next pause, so repeated callbacks never pause or resume the
     * helper twice; it starts false, so a pause before any resume skips the helper.
     */
    private boolean started = false;
    private boolean surfaceReady = false;
    /**
     * Set when a render request goes through and cleared when one is refused;
     * requestRenderIfNeeded does nothing while it is set.
     */
    private boolean renderPending;
    private LifecycleListener lifeCycleListener;
    private Context context;

    public VRPlayerView(Context context) {
        super(context);
        attachLifeCallFragment(context);
        initView(context);
    }

    public VRPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachLifeCallFragment(context);
        initView(context);
    }

    public final void setPlayerStateListener(Lifecycle listener) {
        this.stateListener = listener;
    }

    public final boolean isSurfaceReady() {
        return surfaceReady;
    }

    /**
     * 注册监听
     *
     * @param listener 接口
     */
    public final void setLifeCycleListener(LifecycleListener listener) {
        this.lifeCycleListener = listener;
    }

    /**
     * Same headless-fragment pattern as VRPictureView under its own tag; only an Activity context
     * gets lifecycle callbacks.
     */
    private void attachLifeCallFragment(Context context) {
        if (context instanceof Activity) {
            FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
            LifecycleFragment fragment = new LifecycleFragment();
            fragment.setListener(this);
            transaction.add(fragment, "playLifeCallFragment");
            transaction.commit();
        }
    }

    private void initView(Context context) {
        this.context = context;
        this.displayHelper = new DisplayHelper(this.context);
        this.renderer = new VideoTextureRenderer(this.context, this, this.displayHelper);
        // The view is the renderer's frame and lifecycle listener; onSurfaceCreated from the renderer marks
        // the surface ready.
        this.renderer.setFrameListener(this);
        // The version goes before setRenderer and the render mode after it, as GLSurfaceView
        // requires.
        setEGLContextClientVersion(2);
        setRenderer(this.renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        setOnTouchListener(new VRPlayerTouchListener(this));
    }

    public final void reset() {
        if (renderer != null) {
            renderer.clearPollFlag();
        }
    }

    @Override
    public final void onSurfaceCreated() {
        // Only ever set to true, so after the first surface the view counts as ready for the rest
        // of its life.
        this.surfaceReady = true;
        if (this.stateListener != null) {
            this.stateListener.onSurfaceCreated();
        }
    }

    @Override
    public final void onFirstFrame() {
        if (this.stateListener != null) {
            this.stateListener.onFirstFrame();
        }
    }

    public final SurfaceTexture getSurfaceTexture() {
        return renderer != null ? renderer.getSurfaceTexture() : null;
    }

    @Override
    public final void onPaused() {
        // The listener hears a pause before the helper does; on resume, a render is requested
        // first, then the listener, then the helper.
        if (lifeCycleListener != null)
            lifeCycleListener.onPaused();

        if (displayHelper != null) {
            if (started) {
                displayHelper.pause();
                started = false;
            }
        }
    }

    @Override
    public final void onResumed() {
        requestRenderIfNeeded();

        if (lifeCycleListener != null)
            lifeCycleListener.onResumed();

        if (displayHelper != null) {
            if (!started) {
                displayHelper.resume();
                started = true;
            }
        }
    }

    @Override
    public final void onConfigurationChanged() {
        if (displayHelper != null) {
            displayHelper.onConfigurationChanged();
        }
    }

    /**
     * @return 设备方向
     */
    public final int getDeviceOrientation() {
        // Uses getOrientation, which is a separate call from the getScreenRotation the touch
        // listener reads; 0 when no helper exists.
        if (displayHelper != null) {
            return displayHelper.getOrientation();
        }
        return 0;
    }

    /**
     * @param ratio 底部背景区域比例
     * @param bit   背景的资源
     */
    public final void setBottomOverlayView(float ratio, Bitmap bit) {
        Logger.log("setBottomOverlayView(bitmap " + bit + ")");
        if (renderer != null) {
            renderer.setPendingRect(ratio, bit);
        }
    }

    /**
     * 设置背景图片
     *
     * @param bitmap 图片
     */
    public final void setBackImageView(Bitmap bitmap) {
        Logger.log("setBackImageView(bitmap " + bitmap + ")");
        if (renderer != null) {
            renderer.setPendingImage(bitmap);
        }
    }

    /**
     * set渲染类型
     *
     * @param type type
     */
    public final void setRenderType(int type) {
        if (renderer != null) {
            renderer.setDisplayMode(type);
        }
    }

    /**
     * 是否单目
     *
     * @param isMonocular isMonocular
     */
    public final void setMonocular(boolean isMonocular) {
        // This is the renderer's single-view flag, the same one VRPlayerTouchListener checks
        // before letting drags change yaw.
        if (renderer != null) {
            renderer.setSingleView(isMonocular);
        }
    }

    /**
     * 重置视角
     */
    public final void setOrientationReset() {
        if (renderer != null) {
            renderer.requestRecenter();
        }
    }

    /**
     * set渲染view角度
     *
     * @param angle angle
     */
    public final void setViewAngle(float angle) {
        if (renderer != null) {
            // Writes the renderer's field of view, the value getFov reads back.
            renderer.setFov(angle);
        }
    }

    /**
     * @return the field of view the renderer draws with, 90 without one
     */
    public final float getFov() {
        if (renderer != null) {
            return renderer.getFov();
        }
        return 90.0f;
    }

    /**
     * @param ratio 视频画面的宽高比
     */
    public final void setFrameRatio(float ratio) {
        if (renderer != null) {
            renderer.setFrameRatio(ratio);
        }
    }

    /**
     * 更改画面旋转角度
     *
     * @param degrees 0, 90, 180 or 270
     */
    public final void setRotationDegrees(int degrees) {
        if (renderer != null) {
            renderer.setRotationDegrees(degrees);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility is one of the conditions requestRender checks, so showing the view asks for a
        // frame unless one is already pending.
        if (visibility == View.VISIBLE) {
            requestRenderIfNeeded();
        }
    }

    private void requestRenderIfNeeded() {
        if (!renderPending) {
            requestRender();
        }
    }

    @Override
    public void requestRender() {
        // Before onSurfaceCreated, or while the view is hidden or has alpha 0, the request is
        // dropped and renderPending is cleared so a later requestRenderIfNeeded tries again. On a
        // ready, visible, opaque view the first call sets renderPending; until a call is refused,
        // requestRenderIfNeeded then does nothing, while direct requestRender calls still go
        // through.
        boolean rendering = isSurfaceReady()
                && getVisibility() == View.VISIBLE
                && getAlpha() > 0;
        if (rendering) {
            renderPending = true;
            super.requestRender();
        } else {
            renderPending = false;
        }
    }
}
