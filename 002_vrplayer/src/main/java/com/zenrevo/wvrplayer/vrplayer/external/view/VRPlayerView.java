package com.zenrevo.wvrplayer.vrplayer.external.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrevo.wvrplayer.vrplayer.external.event.VideoConstantValue;
import com.zenrevo.wvrplayer.vrplayer.render.VideoRender;
import com.zenrevo.wvrplayer.vrplayer.render.VideoRenderEvent;
import com.zenrevo.wvrplayer.vrplayer.render.sensors.HeadTracker;
import com.zenrevo.wvrplayer.vrplayer.utils.LogUtils;
import com.zenrevo.wvrplayer.vrplayer.utils.lifecallfragment.LifeCallFragment;
import com.zenrevo.wvrplayer.vrplayer.utils.lifecallfragment.LifeCallInterface;

/**
 * 播放视图
 */

public class VRPlayerView extends GLSurfaceView implements VideoRenderEvent.RenderEventListener ,LifeCallInterface {

    private Context mContext;
    private VideoRender videoRenderer;

    private float previousTouchValue;
    private HeadTracker headTracker;
    private boolean isTracking = false;
    private LifeCallInterface lifeCall;
    private boolean isSurfaceCreated = false;
    private VideoRenderEvent.RenderEventListener renderEventListener;

    public VRPlayerView(Context context) {
        super(context);
        registerFragment(context);
        initPlayerView(context);
    }

    public VRPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerFragment(context);
        initPlayerView(context);
    }

    public void setOnSurfaceCreatedListener(VideoRenderEvent.RenderEventListener listener){
        renderEventListener = listener;
    }

    public boolean isSurfaceCreated(){
        return isSurfaceCreated;
    }

    public void setLifeCallListener(LifeCallInterface listener){
        lifeCall = listener;
    }

    /**
     * Uses a different fragment tag from VRPictureView, so both views can live in the same
     * Activity.
     */
    private void registerFragment(Context context){

        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            LifeCallFragment lifeCallFragment = new LifeCallFragment();
            lifeCallFragment.setLifeCall(this);
            transaction.add(lifeCallFragment, "playLifeCallFragment");
            transaction.commit();
        }
    }

    /**
     * As with VRPictureView, the GL version is set before setRenderer and rendering is on demand.
     */
    private void initPlayerView(Context context) {

        mContext = context;
        headTracker = new HeadTracker(mContext);

        videoRenderer = new VideoRender(mContext,this,headTracker);
        videoRenderer.setOnSurfaceCreated(this);

        this.setEGLContextClientVersion(2);
        this.setRenderer(videoRenderer);
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Horizontal drags turn the view only in monocular mode. The axis and sign follow the
        // relative device orientation: landscape uses X and portrait uses Y. LANDSCAPE_LEFT and
        // PORTRAIT_UPSIDEDOWN pass moveValue minus previous, and the other two orientations negate
        // it.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        // Zero marks the start of a gesture, so the first MOVE only records a
                        // position. A later MOVE that lands exactly at coordinate 0 also resets
                        // the delta.
                        previousTouchValue = 0.0f;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        if(headTracker!=null) {
                            switch (headTracker.getRelativeDeviceOrientation()) {
                                case VideoConstantValue.ORIENTATION_LANDSCAPE_LEFT:{
                                    int pointerIndex = 0;
                                    float moveValue = event.getX(pointerIndex);
                                    if (previousTouchValue != 0.0f && videoRenderer != null && videoRenderer.getMonocular()) {
                                        videoRenderer.touchRotation(moveValue - previousTouchValue);
                                    }
                                    previousTouchValue = moveValue;
                                    break;
                                }
                                case VideoConstantValue.ORIENTATION_LANDSCAPE_RIGHT:{
                                    int pointerIndex = 0;
                                    float moveValue = event.getX(pointerIndex);
                                    if (previousTouchValue != 0.0f && videoRenderer != null && videoRenderer.getMonocular()) {
                                        videoRenderer.touchRotation(previousTouchValue-moveValue);
                                    }
                                    previousTouchValue = moveValue;
                                    break;
                                }
                                case VideoConstantValue.ORIENTATION_PORTRAIT:{
                                    int pointerIndex = 0;
                                    float moveValue = event.getY(pointerIndex);
                                    if (previousTouchValue != 0.0f && videoRenderer != null && videoRenderer.getMonocular()) {
                                        videoRenderer.touchRotation(previousTouchValue-moveValue);
                                    }
                                    previousTouchValue = moveValue;
                                    break;
                                }
                                case VideoConstantValue.ORIENTATION_PORTRAIT_UPSIDEDOWN:{
                                    int pointerIndex = 0;
                                    float moveValue = event.getY(pointerIndex);
                                    if (previousTouchValue != 0.0f && videoRenderer != null && videoRenderer.getMonocular()) {
                                        videoRenderer.touchRotation(moveValue - previousTouchValue);
                                    }
                                    previousTouchValue = moveValue;
                                    break;
                                }
                            }

                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returning false leaves the event for other handlers, so the view keeps its
                // normal touch handling.
                return false;
            }
        });

    }

    public void broadcastVideoOpened(){
        if(videoRenderer!=null){
            videoRenderer.broadcastVideoOpened();
        }
    }

    @Override
    public void onSurfaceCreated() {
        isSurfaceCreated = true;
        if(renderEventListener !=null){
            renderEventListener.onSurfaceCreated();
        }
    }


    @Override
    public void onFirstFrame() {
        if(renderEventListener !=null){
            renderEventListener.onFirstFrame();
        }
    }

    public SurfaceTexture getSurfaceTexture(){
        if(videoRenderer!=null){
            return videoRenderer.getSurfaceTexture();
        }
        return null;
    }

    /**
     * isTracking keeps start and stop paired, so repeated pause or resume callbacks don't call the
     * tracker twice. The forwarded lifeCall is notified before tracking changes.
     */
    @Override
    public void onActivityPause() {
        if(lifeCall!=null){
            lifeCall.onActivityPause();
        }
        if(headTracker!=null && isTracking){
            headTracker.stopTracking();
            isTracking = false;
        }
    }

    @Override
    public void onActivityResume() {
        if(lifeCall!=null){
            lifeCall.onActivityResume();
        }
        if(headTracker!=null && !isTracking){
            headTracker.startTracking();
            isTracking = true;
        }
    }

    @Override
    public void onActivityOrientationChanged() {
        if(headTracker!=null){
            headTracker.activityOrientationChanged();
        }
    }


    public void setBottomOverlayView(float scale, Bitmap bitmap) {
        LogUtils.e("setBottomOverlayView(bitmap "+bitmap+")");
        if(videoRenderer!=null){
            videoRenderer.setBottomOverlayView(scale,bitmap);
        }
    }

    
    public void setRenderType(int type) {
        if(videoRenderer!=null){
            videoRenderer.setRenderType(type);
        }
    }

    
    public void setMonocular(boolean isMonocular) {
        if(videoRenderer!=null){
            videoRenderer.setMonocular(isMonocular);
        }
    }

    
    public void orientationReset() {
        if(videoRenderer!=null){
            videoRenderer.orientationReset();
        }
    }

    
    /**
     * Falls back to 0, which is ORIENTATION_LANDSCAPE_LEFT, when there is no tracker.
     */
    public int getDeviceOrientation(){
        if(headTracker!=null){
            return headTracker.getAbsoluteDeviceOrientation();
        }
        return 0;
    }

    public void setFov(float fov){
        if(videoRenderer!=null){
            videoRenderer.setFov(fov);
        }
    }

    /**
     * Returns 90 degrees, the same default as VRPlayerViewState.reset, when there is no renderer.
     */
    public float getFov(){
        if(videoRenderer!=null){
            return videoRenderer.getFov();
        }
        return 90.0f;
    }

    public void setFrameRatio(float frameRatio){
        if(videoRenderer!=null){
            videoRenderer.setFrameRatio(frameRatio);
        }
    }

    public void setFrameRotateAngle(int frameRotateAngle){
        if(videoRenderer!=null){
            videoRenderer.setFrameRotateAngle(frameRotateAngle);
        }
    }
}
