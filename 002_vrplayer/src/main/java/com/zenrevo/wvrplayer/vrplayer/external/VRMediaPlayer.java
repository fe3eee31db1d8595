package com.zenrevo.wvrplayer.vrplayer.external;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.zenrevo.wvrplayer.vrplayer.external.event.DataParam;
import com.zenrevo.wvrplayer.vrplayer.external.event.VRPlayerEvent;
import com.zenrevo.wvrplayer.vrplayer.external.event.callback.MediaPlayerListener;
import com.zenrevo.wvrplayer.vrplayer.external.view.VRPlayerView;
import com.zenrevo.wvrplayer.vrplayer.external.view.VRPlayerViewState;
import com.zenrevo.wvrplayer.vrplayer.render.RenderData;
import com.zenrevo.wvrplayer.vrplayer.render.VideoRenderEvent;
import com.zenrevo.wvrplayer.vrplayer.utils.LogUtils;
import com.zenrevo.wvrplayer.vrplayer.utils.lifecallfragment.LifeCallInterface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VRMediaPlayer implements VRPlayerEvent, VideoRenderEvent.RenderEventListener, LifeCallInterface,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnVideoSizeChangedListener{
    public static void isLogger(boolean islog){
        LogUtils.isLogger(islog);
    }

    /**
     * 初始化播放器数据
     * @param context
     */
    public static void initPlayerData(Context context) {
        RenderData.initRenderData(context);
    }

    // 变量定义
    private Context mContext;
    private VRPlayerView mVRPlayerView;
    private DataParam mDataParam;
    private MediaPlayerListener mediaPlayerListener;


    private Surface mSurface;
    private boolean isActivityPaused = false;
    private boolean isUserPaused = false;
    private boolean firstFramed = false;
    private boolean needContinueSeek = false;
    // 0 idle, 1 loading, 2 playing, 3 seeking, 4 paused, 5 buffering, 6 completed
    private int currentStatus;

    private Handler mainThreadHandler;

    private HandlerThread mMediaHandlerThread;
    private MediaHandler mMediaHandler;
    private IMediaPlayer iMediaPlayer;

    private static final int HANDLER_PREPARE = 0;
    private static final int HANDLER_SETDISPLAY = 1;
    private static final int HANDLER_RELEASE = 2;

    private VRPlayerViewState viewDataRecorded;

    /**
     * Starts a dedicated HandlerThread for all native player calls. The main handler is bound to
     * the constructing thread's looper, so the constructor must run on a thread that has one.
     */
    public VRMediaPlayer(Context context){
        mContext = context;
        currentStatus = 0;
        mainThreadHandler = new Handler();
        mMediaHandlerThread = new HandlerThread("VRPlayerView");
        mMediaHandlerThread.start();
        mMediaHandler = new MediaHandler(mMediaHandlerThread.getLooper());

        viewDataRecorded = new VRPlayerViewState();
        if( !RenderData.instance().isDataInited() ){
            RenderData.initRenderData(context);
        }
    }

    @Override
    public void setMediaPlayerListener(MediaPlayerListener listener){
        this.mediaPlayerListener = listener;
    }

    @Override
    public void setParamAndPlay(DataParam dataParam) {
        LogUtils.e("setParamAndPlay");
        // Returns early unless the host application's package name equals the hard-coded value. In
        // that case no state is reset and no listener is called.
        if(!mContext.getApplicationInfo().packageName.equals("com.snailvr.manager")){
            LogUtils.e("包名不匹配");
            return;
        }
        mDataParam = dataParam;
        isUserPaused = false;
        firstFramed = false;
        needContinueSeek = false;
        viewDataRecorded.reset();
        viewDataRecorded.renderType = mDataParam.renderType;
        viewDataRecorded.isMonocular = mDataParam.isMonocular;

        // An empty path is reported as error code 1 on the main thread, and the status is left
        // unchanged.
        if( dataParam.path == null || TextUtils.isEmpty(dataParam.path) ){
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mediaPlayerListener != null){
                        mediaPlayerListener.onError(VRMediaPlayer.this, 1, "播放链接不存在");
                    }
                }
            });
        } else{
            currentStatus = 1;
            if(mVRPlayerView != null){
                mVRPlayerView.broadcastVideoOpened();
            }
            // The surface is pushed after the prepare message. Both go to the same looper, so the
            // display is set on the new player.
            createInternalPlayer(mDataParam);
            resetSurface();
        }
    }

    @Override
    public void setPlayerView(VRPlayerView vrPlayerView) {
        LogUtils.e("setPlayerView");
        if( mVRPlayerView != null && mVRPlayerView == vrPlayerView )
            return;

        if(mVRPlayerView != null){
            mVRPlayerView.setOnSurfaceCreatedListener(null);
            mVRPlayerView.setLifeCallListener(null);
            if(mSurface != null){
                mSurface.release();
                mSurface = null;
            }
            setDisplay(null);
        }
        mVRPlayerView = vrPlayerView;
        if(mVRPlayerView != null){
            mVRPlayerView.setOnSurfaceCreatedListener(this);
            mVRPlayerView.setLifeCallListener(this);
            resetSurface();
        }
    }

    // video render
    @Override
    public void onSurfaceCreated() {
        LogUtils.e("onSurfaceCreated");
        resetSurface();
    }

    /**
     * Acts only when the view has a live surface texture. The old Surface is released before a new
     * one wraps the same texture and is handed to the player thread.
     */
    private void resetSurface(){
        if( mVRPlayerView != null && mVRPlayerView.isSurfaceCreated() && mVRPlayerView.getSurfaceTexture() != null ){
            if(mSurface != null){
                mSurface.release();
                mSurface = null;
            }
            mSurface = new Surface(mVRPlayerView.getSurfaceTexture());
            setDisplay(mSurface);
        }
    }

    @Override
    public void onFirstFrame() {
        LogUtils.e("onFirstFrame");
        // Reapplies every view setting recorded while the surface was not ready, so settings made
        // before playback are not lost.
        mVRPlayerView.setBottomOverlayView(viewDataRecorded.scale,viewDataRecorded.bitmap);
        mVRPlayerView.setRenderType(viewDataRecorded.renderType);
        mVRPlayerView.setMonocular(viewDataRecorded.isMonocular);
        mVRPlayerView.setFov(viewDataRecorded.fov);
        mVRPlayerView.setFrameRatio(viewDataRecorded.frameRatio);
        mVRPlayerView.setFrameRotateAngle(viewDataRecorded.frameRotateAngle);

        firstFramed = true;
        // Second half of the deferred resume seek started in onPrepared; whichever of the two
        // events comes last issues the seek.
        if(needContinueSeek && iMediaPlayer != null){
            iMediaPlayer.seekTo(mDataParam.position);
        }
    }

    // activity lifecall

    @Override
    public void onActivityPause() {
        LogUtils.e("onActivityPause");
        isActivityPaused = true;
        // Only pauses while actively playing. A pause during loading is picked up later through
        // isActivityPaused.
        if( iMediaPlayer != null && currentStatus == 2){
            pausePlayer();
        }
    }

    @Override
    public void onActivityResume() {
        LogUtils.e("onActivityResume");
        isActivityPaused = false;
        // Resumes only if the pause came from the activity; a pause made by the user is kept.
        if( iMediaPlayer != null && currentStatus == 4 && !isUserPaused){
            startPlayer();
        }
    }

    @Override
    public void onActivityOrientationChanged() {
        ;
    }

    // mediaplayer lifecall

    @Override
    public void releasePlayer() {
        LogUtils.e("releasePlayer");
        if(mVRPlayerView != null){
            mVRPlayerView = null;
        }
        releaseInternalPlayer();
    }

    @Override
    public void switchDecoder(boolean isHardDecode) {
        ;
    }

    // player play control

    @Override
    public void start() {
        // Ignored while the activity is paused, so the user pause flag is left as it is.
        if(isActivityPaused == true)
            return;
        isUserPaused = false;
        startPlayer();
    }

    /**
     * Only moves from paused (4) to playing (2); in every other status it does nothing.
     */
    private void startPlayer(){
        if( currentStatus == 0 )
            return;
        if( iMediaPlayer != null && currentStatus == 4 ){
            currentStatus = 2;
            iMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        isUserPaused = true;
        pausePlayer();
    }

    private void pausePlayer(){
        if( iMediaPlayer != null && currentStatus == 2 ){
            currentStatus = 4;
            iMediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        if( iMediaPlayer != null && currentStatus == 2 ){
            return true;
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        // True for either kind of pause, even if the player has not reached status 4.
        return isUserPaused || isActivityPaused;
    }

    @Override
    public void seekTo(long time){
        isUserPaused = false;
        if( iMediaPlayer != null ){
            currentStatus = 3;
            if( time >= getDuration() ){
                iMediaPlayer.seekTo(getDuration() - 1000L);
            } else if( time <= 0L ){
                iMediaPlayer.seekTo(0L);
            } else{
                iMediaPlayer.seekTo(time);
            }
        }
    }

    @Override
    public long getCurrentPosition(){
        if( iMediaPlayer != null ){
            return iMediaPlayer.getCurrentPosition();
        } else
            return 0;
    }

    @Override
    public long getDuration(){
        if( iMediaPlayer != null ){
            return iMediaPlayer.getDuration();
        } else
            return 0;
    }

    @Override
    public float getFps() {
        if(iMediaPlayer != null){
            // Casts to IjkMediaPlayer, because createIJK only ever builds that type.
            IjkMediaPlayer ijkMP = (IjkMediaPlayer) iMediaPlayer;
            return ijkMP.getVideoOutputFramesPerSecond();
        } else
            return 0f;
    }

    @Override
    public long getTcpSpeed() {
        if(iMediaPlayer != null){
            IjkMediaPlayer ijkMP = (IjkMediaPlayer) iMediaPlayer;
            return ijkMP.getTcpSpeed();
        } else
            return 0;
    }

    public long getVideoCacheByte() {
        if(iMediaPlayer != null){
            IjkMediaPlayer ijkMP = (IjkMediaPlayer) iMediaPlayer;
            return ijkMP.getVideoCachedBytes();
        } else
            return 0;
    }

    public long getVideoCacheDuration() {
        if(iMediaPlayer != null){
            IjkMediaPlayer ijkMP = (IjkMediaPlayer) iMediaPlayer;
            return ijkMP.getVideoCachedDuration();
        } else
            return 0;
    }

    // renderer setting control

    @Override
    public void setBottomOverlayView(float scale, Bitmap bitmap){
        // The value is applied now if the surface exists and is always recorded, so onFirstFrame
        // can reapply it.
        if( mVRPlayerView != null && mVRPlayerView.isSurfaceCreated() ) {
            mVRPlayerView.setBottomOverlayView(scale,bitmap);
        }
        viewDataRecorded.scale = scale;
        viewDataRecorded.bitmap = bitmap;
    }

    @Override
    public void setRenderType(int renderType){
        if( mVRPlayerView != null && mVRPlayerView.isSurfaceCreated() ) {
            mVRPlayerView.setRenderType(renderType);
        }
        viewDataRecorded.renderType = renderType;
    }

    @Override
    public void setMonocular(boolean isMonocular){
        if( mVRPlayerView != null && mVRPlayerView.isSurfaceCreated() ) {
            mVRPlayerView.setMonocular(isMonocular);
        }
        viewDataRecorded.isMonocular = isMonocular;
    }

    @Override
    public void orientationReset() {
        if( mVRPlayerView != null && mVRPlayerView.isSurfaceCreated() ) {
            mVRPlayerView.orientationReset();
        }
    }

    @Override
    public int getDeviceOrientation() {
        if( mVRPlayerView != null && mVRPlayerView.isSurfaceCreated() ) {
            return mVRPlayerView.getDeviceOrientation();
        }
        // Returns 0 when there is no view or surface.
        return 0;
    }

    @Override
    public void setFov(float fov) {
        if( mVRPlayerView != null && mVRPlayerView.isSurfaceCreated() ) {
            mVRPlayerView.setFov(fov);
        }
        viewDataRecorded.fov = fov;
    }

    @Override
    public float getFov() {
        // Returns 90 when there is no view or surface yet, not the recorded fov.
        if( mVRPlayerView != null && mVRPlayerView.isSurfaceCreated() ) {
            return mVRPlayerView.getFov();
        }
        return 90;
    }

    // internal
    private class MediaHandler extends Handler {

        public MediaHandler(Looper looper) {
            super(looper);
        }

        /**
         * All three messages run one after another on the media thread, in the order they were
         * sent.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_PREPARE:
                    initIJKPlayer(msg);
                    break;
                case HANDLER_SETDISPLAY:
                    showDisplay(msg);
                    break;
                case HANDLER_RELEASE:
                    releaseIJK();
                    break;
            }
        }
    }

    /**
     * Posts the prepare request to the media thread and returns at once, so the player is built on
     * that thread. Audio focus is asked for straight away on the calling thread, before the player
     * exists.
     */
    private void createInternalPlayer(DataParam dataParam) {
        if (mMediaHandler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = HANDLER_PREPARE;
        msg.obj = dataParam;
        mMediaHandler.sendMessage(msg);

        AudioManager am = (AudioManager)mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private void setDisplay(Surface holder) {
        if (mMediaHandler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = HANDLER_SETDISPLAY;
        msg.obj = holder;
        mMediaHandler.sendMessage(msg);
    }

    /**
     * Release is asynchronous; the player field is cleared later on the media thread. Audio focus
     * is given up immediately.
     */
    private void releaseInternalPlayer() {
        if (mMediaHandler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = HANDLER_RELEASE;
        mMediaHandler.sendMessage(msg);

        AudioManager am = (AudioManager)mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
    }

    /**
     * Runs on the media thread. Any previous player is released first, so at most one native
     * player is alive at a time. Start and seek are deferred until onPrepared, because only
     * prepareAsync is called here.
     */
    private void initIJKPlayer(Message msg) {
        releaseIJK();
        try {
            iMediaPlayer = createIJK(msg);
            iMediaPlayer.setDataSource(((DataParam)msg.obj).path);
            iMediaPlayer.setLooping(((DataParam)msg.obj).isLooping);
            iMediaPlayer.setScreenOnWhilePlaying(true);
            iMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            iMediaPlayer.setOnPreparedListener(this);
            iMediaPlayer.setOnBufferingUpdateListener(this);
            iMediaPlayer.setOnSeekCompleteListener(this);
            iMediaPlayer.setOnInfoListener(this);
            iMediaPlayer.setOnVideoSizeChangedListener(this);
            iMediaPlayer.setOnErrorListener(this);
            iMediaPlayer.setOnCompletionListener(this);

            iMediaPlayer.prepareAsync();
        } catch (IOException ex) {
            // If setDataSource throws, iMediaPlayer still holds the fresh instance, which is
            // passed to onError. The listener gets what = 1 and extra = 0.
            onError(iMediaPlayer, 1, 0);
        } catch (IllegalArgumentException ex) {
            onError(iMediaPlayer, 1, 0);
        }
    }

    /**
     * A null surface detaches the player's output. A non-null surface is applied only if it is
     * still valid when this message runs.
     */
    private void showDisplay(Message msg) {
        if( msg.obj == null && iMediaPlayer != null ){
            iMediaPlayer.setSurface(null);
        } else{
            Surface holder = (Surface) msg.obj;
            if ( iMediaPlayer != null && holder != null && holder.isValid()) {
                iMediaPlayer.setSurface(holder);
            }
        }
    }

    /**
     * Hardware decoding is chosen per DataParam. Auto-start on prepare is off, so onPrepared
     * controls starting.
     */
    private IMediaPlayer createIJK(Message msg) {
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
        if (((DataParam)msg.obj).useHardDecoder) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        } else {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        }
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        IMediaPlayer mediaPlayer = ijkMediaPlayer;

        return mediaPlayer;
    }

    /**
     * reset is called before release. Also called from initIJKPlayer, so it runs on the media
     * thread.
     */
    public void releaseIJK(){
        if( iMediaPlayer != null ){
            iMediaPlayer.reset();
            iMediaPlayer.release();
            iMediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(final IMediaPlayer mp) {
        LogUtils.e("onPrepared-internal");
        try {
            if( mp != null ){
                mp.start();
                if( mVRPlayerView != null && mVRPlayerView.isSurfaceCreated() ) {
                    // Width over height as a float. For example, 3840 x 1920 gives 2.0. The same
                    // value is stored so it can be reapplied when the first frame arrives.
                    mVRPlayerView.setFrameRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
                }
                viewDataRecorded.frameRatio = (float) mp.getVideoWidth() / mp.getVideoHeight();
                if(mDataParam.position != 0){
                    needContinueSeek = true;
                    if(firstFramed && iMediaPlayer != null){
                        iMediaPlayer.seekTo(mDataParam.position);
                    }
                } else{
                    currentStatus = 2;
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mediaPlayerListener != null){
                                mediaPlayerListener.onVideoPrepared(VRMediaPlayer.this, mp.getDataSource());
                            }
                        }
                    });
                    // A pause made by the activity or the user during loading is applied as soon
                    // as the status becomes 2, because pausePlayer only acts on status 2.
                    if( isActivityPaused || isUserPaused ){
                        pausePlayer();
                    } else{
                        if(!iMediaPlayer.isPlaying()){
                            iMediaPlayer.start();
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, final int percent) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mediaPlayerListener!= null){
                    mediaPlayerListener.onBufferingUpdate(VRMediaPlayer.this,percent);
                }
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public boolean onInfo(final IMediaPlayer mp, int what, final int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
            if( mVRPlayerView != null && mVRPlayerView.isSurfaceCreated() ) {
                mVRPlayerView.setFrameRotateAngle(extra);
            }
            viewDataRecorded.frameRotateAngle = extra;
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            LogUtils.e("buffering-internal");
            // Buffering during a seek is reported but does not change the status. This keeps
            // status 3, so the matching buffering end is reported as seek complete.
            if(currentStatus == 2){
                currentStatus = 5;
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mediaPlayerListener != null){
                            mediaPlayerListener.onBuffering(VRMediaPlayer.this);
                        }
                    }
                });
            } else if(currentStatus == 3){
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mediaPlayerListener != null){
                            mediaPlayerListener.onBuffering(VRMediaPlayer.this);
                        }
                    }
                });
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            LogUtils.e("buffering_off-internal");
            if( currentStatus == 5 ){
                currentStatus = 2;
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mediaPlayerListener != null){
                            mediaPlayerListener.onBufferingOff(VRMediaPlayer.this);
                        }
                    }
                });
                if( isActivityPaused || isUserPaused ){
                    pausePlayer();
                } else{
                    if(!iMediaPlayer.isPlaying()){
                        iMediaPlayer.start();
                    }
                }
            } else if( currentStatus == 1 ){
                currentStatus = 2;
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mediaPlayerListener != null){
                            mediaPlayerListener.onVideoPrepared(VRMediaPlayer.this, mp.getDataSource());
                        }
                    }
                });
                if( isActivityPaused || isUserPaused ){
                    pausePlayer();
                } else{
                    if(!iMediaPlayer.isPlaying()){
                        iMediaPlayer.start();
                    }
                }
            } else if( currentStatus == 3 ){
                currentStatus = 2;
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mediaPlayerListener != null){
                            mediaPlayerListener.onSeekComplete(VRMediaPlayer.this);
                        }
                    }
                });
                if( isActivityPaused || isUserPaused ){
                    pausePlayer();
                } else{
                    if(!iMediaPlayer.isPlaying()){
                        iMediaPlayer.start();
                    }
                }
            }
        }
        // Returning false leaves the info event unhandled for the library.
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, final int what, final int extra) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mediaPlayerListener != null){
                    mediaPlayerListener.onError(VRMediaPlayer.this, what, "ijk error : "+String.valueOf(what)+","+String.valueOf(extra));
                }
            }
        });
        return false;
    }

    /**
     * Sets status 6. Play, pause and resume do nothing afterwards, because they only act on
     * statuses 2 and 4.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        currentStatus = 6;
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mediaPlayerListener != null){
                    mediaPlayerListener.onCompletion(VRMediaPlayer.this);
                }
            }
        });
    }
}
