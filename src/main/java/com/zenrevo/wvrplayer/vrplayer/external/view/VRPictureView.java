/*
 * Shows one bitmap through an OpenGL ES 2.0 BitmapRenderer that draws only on request.
 * Construction hooks a lifecycle fragment into the host Activity, so pause, resume and
 * configuration changes reach the DisplayHelper that the renderer was built around. The view
 * registers itself as the renderer's ready listener and relays that readiness to an optional
 * PanoPictureListener. loadImage hands each bitmap and its clear flag straight to the renderer.
 */
package com.zenrevo.wvrplayer.vrplayer.external.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zenrevo.wvrplayer.vrplayer.render.BitmapRenderer;
import com.zenrevo.wvrplayer.vrplayer.render.RenderManager;
import com.zenrevo.wvrplayer.vrplayer.render.SurfaceReadyListener;
import com.zenrevo.wvrplayer.vrplayer.render.sensor.DisplayHelper;
import com.zenrevo.wvrplayer.vrplayer.util.lifecycle.LifecycleFragment;
import com.zenrevo.wvrplayer.vrplayer.util.lifecycle.LifecycleListener;
import com.zenrevo.wvrplayer.vrplayer.external.event.callback.PanoPictureListener;

public class VRPictureView extends GLSurfaceView implements SurfaceReadyListener, LifecycleListener {
    private BitmapRenderer renderer;
    private DisplayHelper displayHelper;
    private PanoPictureListener pictureListener;
    private Context context;

    public VRPictureView(Context context) {
        super(context);
        attachLifeCallFragment(context);
        initView(context);
    }

    public VRPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachLifeCallFragment(context);
        initView(context);
    }

    /**
     * Only an Activity context gets a fragment; with any other context no lifecycle callbacks
     * arrive, so this view never pauses or resumes the DisplayHelper. The fragment has no
     * container and a fixed tag, so each constructed view adds one more, and commit only schedules
     * the add, so callbacks begin later on the main thread.
     */
    private void attachLifeCallFragment(Context context) {
        if (context instanceof Activity) {
            FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
            LifecycleFragment fragment = new LifecycleFragment();
            fragment.setListener(this);
            transaction.add(fragment, "pictureLifeCallFragment");
            transaction.commit();
        }
    }

    private void initView(Context context) {
        this.context = context;
        this.displayHelper = new DisplayHelper(this.context);
        this.renderer = new BitmapRenderer(this.context, this, displayHelper);
        this.renderer.setReadyListener(this);
        // GLSurfaceView needs the GL version set before setRenderer and accepts setRenderMode only
        // after it, so these three calls must keep this order.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        // The render data is shared, so only the first view built before it is ready starts it.
        if (!RenderManager.getInstance().isReady()) {
            RenderManager.initRenderData(context);
        }
    }

    /**
     * 注册监听
     *
     * @param listener 接口
     */
    public void setPictureViewPreparedListener(PanoPictureListener listener) {
        this.pictureListener = listener;
    }

    /**
     * Reached through the renderer's ready listener; nothing is stored, so a listener registered
     * after readiness never hears of it.
     */
    @Override
    public final void onReady() {
        if (pictureListener != null) {
            pictureListener.onViewPrepared();
        }
    }

    /**
     * 加载图片
     *
     * @param bitmap 图片资源
     * @param clear  是否清除
     */
    public void loadImage(Bitmap bitmap, boolean clear) {
        if (renderer != null) {
            renderer.setBitmap(bitmap, clear);
        }
    }

    @Override
    public final void onPaused() {
        // No flag pairs pause with resume here, unlike VRPlayerView, so every callback reaches the
        // helper.
        if (displayHelper != null) {
            displayHelper.pause();
        }
    }

    @Override
    public final void onResumed() {
        if (displayHelper != null) {
            displayHelper.resume();
        }
    }

    @Override
    public final void onConfigurationChanged() {
        if (displayHelper != null) {
            displayHelper.onConfigurationChanged();
        }
    }
}
