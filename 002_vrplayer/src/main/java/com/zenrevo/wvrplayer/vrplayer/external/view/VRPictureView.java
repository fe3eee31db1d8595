package com.zenrevo.wvrplayer.vrplayer.external.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zenrevo.wvrplayer.vrplayer.external.event.callback.PanoPictureListener;
import com.zenrevo.wvrplayer.vrplayer.render.PictureRender;
import com.zenrevo.wvrplayer.vrplayer.render.RenderData;
import com.zenrevo.wvrplayer.vrplayer.render.sensors.HeadTracker;
import com.zenrevo.wvrplayer.vrplayer.utils.lifecallfragment.LifeCallFragment;
import com.zenrevo.wvrplayer.vrplayer.utils.lifecallfragment.LifeCallInterface;

/**
 * 图片视图
 */

public class VRPictureView extends GLSurfaceView implements PictureRender.OnSurfaceRenderPreparedListener,LifeCallInterface{

    private Context mContext;
    private PictureRender pictureRender;
    private HeadTracker headTracker;
    private PanoPictureListener onPictureViewPreparedListener;

    public VRPictureView(Context context) {
        super(context);
        registerFragment(context);
        initVRPlayer(context);
    }

    public VRPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerFragment(context);
        initVRPlayer(context);
    }

    /**
     * Adds a headless fragment so this view gets Activity pause, resume and orientation callbacks.
     * It is skipped when the context is not an Activity, in which case head tracking is never
     * started or stopped by the lifecycle.
     */
    public void registerFragment(Context context){
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            LifeCallFragment lifeCallFragment = new LifeCallFragment();
            lifeCallFragment.setLifeCall(this);
            transaction.add(lifeCallFragment, "pictureLifeCallFragment");
            transaction.commit();
        }
    }

    /**
     * The renderer is set up with an OpenGL ES 2.0 context and only redraws when asked. The
     * context version must be set before setRenderer, because GLSurfaceView rejects it afterwards.
     */
    public void initVRPlayer(Context context) {

        mContext = context;

        headTracker = new HeadTracker(mContext);

        pictureRender = new PictureRender(mContext,this,headTracker);
        pictureRender.setSurfaceRenderPreparedListener(this);

        setEGLContextClientVersion(2);
        setRenderer(pictureRender);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Render data is shared through a singleton, so it is only built the first time any view
        // is created.
        if(!RenderData.instance().isDataInited()) {
            RenderData.initRenderData(context);
        }

    }

    public void setPictureViewPreparedListener(PanoPictureListener listener){
        this.onPictureViewPreparedListener = listener;
    }


    @Override
    public void onViewPrepared(){
        if(this.onPictureViewPreparedListener!=null){
            this.onPictureViewPreparedListener.onViewPrepared();
        }
    }

    /**
     * Passes the bitmap and the recycle flag straight through to the renderer, which creates the
     * texture.
     */
    public void loadImage(Bitmap bitmap,boolean isNeedRecycled){
        if(pictureRender!=null){
            pictureRender.genTexture(bitmap,isNeedRecycled);
        }
    }

    @Override
    public void onActivityPause() {
        if(headTracker!=null){
            headTracker.stopTracking();
        }
    }

    @Override
    public void onActivityResume() {
        if(headTracker!=null){
            headTracker.startTracking();
        }
    }

    @Override
    public void onActivityOrientationChanged() {
        if(headTracker!=null){
            headTracker.activityOrientationChanged();
        }
    }
}
