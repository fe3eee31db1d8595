/*
 * Drives one ijk engine at a time for VR video: public calls queue messages to a PlayerHandler on
 * a private HandlerThread, which creates, prepares, surfaces and releases the engine, and the
 * engine reports back through the listener interfaces implemented here. Most of those callbacks
 * update playState and post small runnables to mainHandler, so MediaPlayerListener events run on
 * the thread that built the player. Playback starts or resumes only while both userPaused and
 * activityPaused are clear. Render settings are cached in renderParams and pushed to the
 * VRPlayerView at first frame. The Surface given to the engine is rebuilt from the view's
 * SurfaceTexture whenever the view changes or reports a new surface.
 */
package com.zenrevo.wvrplayer.vrplayer.external;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.zenrevo.wvrplayer.vrplayer.render.Lifecycle;
import com.zenrevo.wvrplayer.vrplayer.render.RenderManager;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;
import com.zenrevo.wvrplayer.vrplayer.util.lifecycle.LifecycleListener;
import com.zenrevo.wvrplayer.vrplayer.external.event.AbsVRPlayer;
import com.zenrevo.wvrplayer.vrplayer.external.event.DataParam;
import com.zenrevo.wvrplayer.vrplayer.external.event.callback.MediaPlayerListener;
import com.zenrevo.wvrplayer.vrplayer.external.view.VRPlayerView;
import com.zenrevo.wvrplayer.vrplayer.external.view.VRPlayerViewState;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VRMediaPlayer implements Lifecycle, LifecycleListener, AbsVRPlayer, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {
    private Context context;
    /**
     * Set and cleared by PlayerHandler's prepare and release messages on the worker thread, and
     * read from other threads; it is null before the first prepare runs and after release, which
     * is why the getters fall back to 0.
     */
    IMediaPlayer mediaPlayer;
    /**
     * Set by the activity lifecycle callbacks; together with userPaused it holds back any start or
     * resume while true.
     */
    private boolean activityPaused;
    private boolean userPaused;
    /**
     * Every listener callback is posted through this handler, so the listener runs on the thread
     * that constructed the player.
     */
    private Handler mainHandler;
    private HandlerThread handlerThread;
    private PlayerHandler playerHandler;
    MediaPlayerListener listener;
    private DataParam dataParam;
    /**
     * Render settings kept so that values set with no ready view survive and are reapplied in
     * onFirstFrame.
     */
    private VRPlayerViewState renderParams;
    private VRPlayerView playerView;
    /**
     * Owned here: released before it is replaced or when the view is detached.
     */
    private Surface surface;
    /**
     * Together with seekOnPrepare, this defers the seek to a start position until the engine is
     * both prepared and showing its first frame.
     */
    private boolean firstFrameShown;
    private boolean seekOnPrepare;
    // 0 idle, 1 preparing, 2 playing, 3 paused, 4 buffering, 5 completed
    private int playState;

    /**
     * 是否打印日志
     */
    public static void isLogger(boolean islogger) {
        Logger.setEnabled(islogger);
    }

    /**
     * 在主activity启动的时候调用此方法，以便加载部分数据信息。
     */
    public static void initPlayerData(final Context context) {
        RenderManager.initRenderData(context);
    }

    public VRMediaPlayer(Context context) {
        this.activityPaused = false;
        this.userPaused = false;
        this.firstFrameShown = false;
        this.seekOnPrepare = false;
        this.context = context;
        this.playState = 0;
        // The no-argument Handler binds to the current thread's Looper and throws if there is
        // none, so the player must be built on a looper thread such as the main thread.
        mainHandler = new Handler();
        // Each player gets its own worker thread and looper for PlayerHandler.
        handlerThread = new HandlerThread("VRPlayerView");
        handlerThread.start();
        playerHandler = new PlayerHandler(this, handlerThread.getLooper());
        renderParams = new VRPlayerViewState();
        if (!RenderManager.getInstance().isReady()) {
            RenderManager.initRenderData(context);
        }
    }

    /**
     * 设置播放监听器
     */
    @Override
    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 设置播放参数
     */
    @Override
    public void setParamAndPlay(DataParam data) {
        Logger.log("setParamAndPlay");
        // Playback goes ahead only when the host app's package name matches; otherwise the method
        // returns after logging, with no listener callback.
        if (!context.getApplicationInfo().packageName.equals("com.snailvr.manager")) {
            Logger.log("包名不匹配");
            return;
        }
        play(data);
    }

    /**
     * Opens and plays the source in data; setParamAndPlay calls it once the package check passes.
     */
    void play(DataParam data) {
        this.dataParam = data;
        userPaused = false;
        firstFrameShown = false;
        seekOnPrepare = false;
        // The render state is reset for the new source, then renderType and isMonocular are taken
        // from data.
        renderParams.reset();
        renderParams.renderType = this.dataParam.renderType;
        renderParams.isMonocular = this.dataParam.isMonocular;
        // An empty path posts MissingLinkErrorRunnable and leaves playState and any current engine
        // untouched.
        if (data.path == null || TextUtils.isEmpty(data.path)) {
            mainHandler.post(new MissingLinkErrorRunnable(this));
            return;
        }
        // The preparing state lets a BUFFERING_END in onInfo post BufferingOffPreparedRunnable.
        playState = 1;
        if (playerView != null)
            playerView.reset();
        // Prepare is queued before the surface so the worker builds the new engine first and the
        // surface then attaches to it.
        prepareAsyncInBackground(dataParam);
        refreshSurface();
    }

    /**
     * 设置播放view,传入null释放内部的surface表面
     */
    @Override
    public void setPlayerView(VRPlayerView playerView) {
        Logger.log("setPlayerView");
        // Passing the current view again does nothing.
        if (this.playerView != null && this.playerView == playerView) {
            return;
        }
        if (this.playerView != null) {
            this.playerView.setPlayerStateListener(null);
            this.playerView.setLifeCycleListener(null);
        }
        // When a view is replaced or detached, the old surface is released and the engine is told
        // to drop its surface; a first view skips this.
        if (this.playerView != null || playerView == null) {
            if (this.surface != null) {
                this.surface.release();
                this.surface = null;
            }
            sendSurfaceMessage(null);
        }
        this.playerView = playerView;
        if (this.playerView != null) {
            this.playerView.setPlayerStateListener(this);
            this.playerView.setLifeCycleListener(this);
            // If the new view's surface is not ready yet, onSurfaceCreated attaches it later.
            refreshSurface();
        }

    }

    @Override
    public final void onSurfaceCreated() {
        Logger.log("onSurfaceCreated");
        refreshSurface();
    }

    private void refreshSurface() {
        // A fresh Surface is built over the view's SurfaceTexture each time, after the previous
        // one is released, and handed to the worker; without a ready view or texture nothing
        // changes.
        if (playerView != null && playerView.isSurfaceReady()) {
            if (playerView.getSurfaceTexture() == null)
                return;
            if (surface != null) {
                surface.release();
                surface = null;
            }
            this.surface = new Surface(this.playerView.getSurfaceTexture());
            sendSurfaceMessage(surface);
        }
    }

    @Override
    public final void onFirstFrame() {
        Logger.log("onFirstFrame");
        // Cached render settings are pushed to the view here because setters called earlier may
        // have found no ready surface.
        if (playerView != null) {
            playerView.setBottomOverlayView(renderParams.scale, renderParams.bitmap);
            playerView.setBackImageView(renderParams.backBitmap);
            playerView.setRenderType(renderParams.renderType);
            playerView.setMonocular(renderParams.isMonocular);
            playerView.setViewAngle(renderParams.fov);
            playerView.setFrameRatio(renderParams.frameRatio);
            playerView.setRotationDegrees(renderParams.frameRotateAngle);
        }
        firstFrameShown = true;
        // This is the second half of the start-position seek: if onPrepared has already run with a
        // non-zero position, the seek happens now; otherwise onPrepared performs it.
        if (seekOnPrepare && mediaPlayer != null) {
            mediaPlayer.seekTo(dataParam.position);
        }
        if (mainHandler != null) {
            mainHandler.post(new FirstFrameRunnable(this));
        }
    }


    @Override
    public final void onPaused() {
        Logger.log("onActivityPause");
        activityPaused = true;
        // Only a playing player is paused here; one that is preparing or buffering is held back
        // later, because onPrepared and onInfo check activityPaused when they reach the playing
        // state.
        if (mediaPlayer != null && playState == 2) {
            pausePlayback();
        }
    }

    @Override
    public final void onResumed() {
        Logger.log("onActivityResume");
        activityPaused = false;
        // Resumes only what the activity pause stopped; a user pause keeps the player paused.
        if (mediaPlayer != null && playState == 3 && !userPaused) {
            resumePlayback();
        }
    }

    @Override
    public final void onConfigurationChanged() {

    }

    /**
     * 终止播放
     */
    @Override
    public void releasePlayer() {
        Logger.log("releasePlayer");
        if (playerView != null) {
            // The view lets go of this player's listeners and the surface is released, as with
            // setPlayerView(null). The player itself is released asynchronously by message 2.
            setPlayerView(null);
        }
        // Cleared before the release message so resumePlayback ignores the player while the worker
        // tears it down.
        playState = 0;
        if (playerHandler != null) {
            Message message = new Message();
            message.what = 2;
            playerHandler.sendMessage(message);
            // Focus is abandoned with the same null listener that prepareAsyncInBackground used to
            // request it.
            AudioManager am = (AudioManager) (context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
            am.abandonAudioFocus(null);
        }
    }

    /**
     * 播放
     */
    @Override
    public void start() {
        Logger.log("start");
        userPaused = false;
        // While the activity is paused, only the user pause is cleared; onResumed then resumes
        // playback.
        if (activityPaused) {
            return;
        }
        resumePlayback();
    }

    private void resumePlayback() {
        if (playState == 0) {
            return;
        }
        // Only a paused (3) or completed (5) player restarts; preparing, buffering and playing are
        // left alone.
        if (mediaPlayer != null && (playState == 3 || playState == 5)) {
            playState = 2;
            mediaPlayer.start();
        }
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        Logger.log("pause");
        userPaused = true;
        pausePlayback();
    }

    private void pausePlayback() {
        // Playing is the only state that pauses; a pause during buffering or preparation only
        // records userPaused, which halts playback later in onInfo or onPrepared.
        if (mediaPlayer != null && playState == 2) {
            playState = 3;
            mediaPlayer.pause();
        }
    }

    /**
     * 是否正在播放
     */
    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null && playState == 2) {
            return true;
        }
        return false;
    }

    /**
     * 是否已经暂停播放
     */
    @Override
    public boolean isPaused() {
        // Reports the pause flags, not the engine, so it is true while the activity is paused even
        // if playback never began.
        if (userPaused || activityPaused) {
            return true;
        }
        return false;
    }

    /**
     * 拖动
     */
    @Override
    public void seekTo(long position) {
        // Seeking clears a user pause, so a paused player resumes when a seek is requested.
        start();
        if (mediaPlayer != null) {
            // Targets at or past the end are clamped to one second before the end, but not below 0.
            // For example, with a 60000 ms duration, a request for 70000 seeks to 59000. Negative
            // targets go to 0.
            if (position >= getDuration()) {
                // With an unknown duration of 0, every target lands on max(0, -1000) = 0.
                mediaPlayer.seekTo(Math.max(0, getDuration() - 1000));
            } else if (position <= 0) {
                mediaPlayer.seekTo(0);
            } else {
                mediaPlayer.seekTo(position);
            }
        }
    }

    /**
     * 获取播放进度
     */
    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 获取总时长
     */
    @Override
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * 获取渲染fps
     */
    @Override
    public float getFps() {
        if (mediaPlayer != null) {
            // The cast holds because PlayerHandler creates only IjkMediaPlayer engines.
            IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) mediaPlayer;
            return ijkPlayer.getVideoOutputFramesPerSecond();
        }
        return 0;
    }

    /**
     * 获取tcp缓冲速度
     */
    @Override
    public long getTcpSpeed() {
        if (mediaPlayer != null) {
            IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) mediaPlayer;
            return ijkPlayer.getTcpSpeed();
        }
        return 0;
    }

    /**
     * 获取缓存的字节数
     */
    public long getVideoCacheByte() {
        if (mediaPlayer != null) {
            IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) mediaPlayer;
            return ijkPlayer.getVideoCachedBytes();
        }
        return 0;
    }

    /**
     * 获取缓存的时长
     */
    public long getVideoCacheDuration() {
        if (mediaPlayer != null) {
            IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) mediaPlayer;
            return ijkPlayer.getVideoCachedDuration();
        }
        return 0;
    }

    /**
     * 切换硬解与软解：以所选解码方式在当前位置重新打开当前视频，保留渲染设置。
     */
    @Override
    public void switchDecoder(boolean hard) {
        if (dataParam == null) {
            return;
        }
        // play() resets renderParams, so a throwaway state absorbs that reset and the kept
        // settings are restored afterwards; the current position becomes the new start position,
        // so 42000 ms is sought again once the new engine is prepared, while 0 starts from the
        // beginning.
        VRPlayerViewState kept = renderParams;
        renderParams = new VRPlayerViewState();
        play(new DataParam(dataParam.path, getCurrentPosition(), hard, kept.renderType, kept.isMonocular, dataParam.isLooping));
        renderParams = kept;
    }


    /**
     * 显示自定义覆盖在视频上的视图
     */
    @Override
    public void setBottomOverlayView(float ratio, final Bitmap bitmap) {
        // Each render setter applies the value to the view only when its surface is ready, but
        // always caches it so onFirstFrame can reapply it.
        if (playerView != null && playerView.isSurfaceReady()) {
            playerView.setBottomOverlayView(ratio, bitmap);
        }
        renderParams.scale = ratio;
        renderParams.bitmap = bitmap;

    }

    /**
     * 显示自定义覆盖在视频上的视图
     */
    @Override
    public void setBackImageView(final Bitmap bitmap) {
        if (playerView != null && playerView.isSurfaceReady()) {
            playerView.setBackImageView(bitmap);
        }
        renderParams.backBitmap = bitmap;
    }

    /**
     * 设置渲染的类型
     */
    @Override
    public void setRenderType(int type) {
        if (playerView != null && playerView.isSurfaceReady()) {
            playerView.setRenderType(type);
        }
        renderParams.renderType = type;
    }

    /**
     * 是否开启单眼模式.
     */
    @Override
    public void setMonocular(boolean monocular) {
        if (playerView != null && playerView.isSurfaceReady()) {
            playerView.setMonocular(monocular);
        }
        renderParams.isMonocular = monocular;
    }

    /**
     * 重置屏幕旋转的方向.
     */
    @Override
    public void orientationReset() {
        // Nothing is cached here, so the reset takes effect only while a view surface is ready.
        if (playerView != null && playerView.isSurfaceReady()) {
            playerView.setOrientationReset();
        }
    }

    /**
     * 设置视场角
     */
    @Override
    public void setFov(float fov) {
        if (playerView != null && playerView.isSurfaceReady()) {
            playerView.setViewAngle(fov);
        }
        renderParams.fov = fov;
    }

    /**
     * 获取视场角; 90 while no view has a surface.
     */
    @Override
    public float getFov() {
        if (playerView != null && playerView.isSurfaceReady()) {
            return playerView.getFov();
        }
        return 90;
    }

    /**
     * 获取手机的方向
     */
    @Override
    public int getDeviceOrientation() {
        if (playerView != null && playerView.isSurfaceReady()) {
            return playerView.getDeviceOrientation();
        }
        return 0;
    }

    /**
     * A null surface tells PlayerHandler to detach the engine's current surface.
     */
    private void sendSurfaceMessage(Surface surface) {
        if (playerHandler == null) {
            return;
        }
        Message message = new Message();
        message.what = 1;
        message.obj = surface;
        playerHandler.sendMessage(message);
    }


    private void prepareAsyncInBackground(DataParam data) {
        if (playerHandler == null) {
            return;
        }
        Message message = new Message();
        message.what = 0;
        message.obj = data;
        playerHandler.sendMessage(message);
        // Music-stream focus is requested with no listener, so focus changes are not acted on
        // here.
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Called from PlayerHandler's prepare and release messages; the engine is reset and then
     * released, and nulling the field turns later engine calls into no-ops and makes the getters
     * return 0.
     */
    public final void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Logger.log("onPrepared-internal");
        try {
            if (iMediaPlayer == null) {
                return;
            }
            // Started here because PlayerHandler turns off start-on-prepared.
            iMediaPlayer.start();
            if (playerView != null && playerView.isSurfaceReady()) {
                playerView.setFrameRatio(iMediaPlayer.getVideoWidth() * 1.0f / iMediaPlayer.getVideoHeight());
            }
            // Width over height as a float, so 3840x1920 gives 2.0; a height of 0 yields Infinity
            // or NaN rather than an exception.
            renderParams.frameRatio = iMediaPlayer.getVideoWidth() * 1.0f / iMediaPlayer.getVideoHeight();
            // With a non-zero start position, playState stays 1 and no prepared event is posted
            // here; the seek runs now or in onFirstFrame, whichever comes second, and onInfo's
            // BUFFERING_END branch for state 1 is what moves the state to playing.
            if (dataParam.position != 0) {
                seekOnPrepare = true;
                if (firstFrameShown && this.mediaPlayer != null) {
                    mediaPlayer.seekTo(dataParam.position);
                }
                return;
            }
            playState = 2;
            mainHandler.post(new VideoPreparedRunnable(this, iMediaPlayer));
            // Pause flags set during preparation win: the engine started above is paused again
            // through pausePlayback, now that playState is 2.
            if (!activityPaused && !userPaused) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }

            } else {
                pausePlayback();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
      mainHandler.post(new BufferingUpdateRunnable(this,percent));
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        mainHandler.post(new SeekCompleteRunnable(this));
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // A rotation change carries the angle in extra; it is cached so it can be reapplied at
        // first frame.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
            if (playerView != null && playerView.isSurfaceReady()) {
                playerView.setRotationDegrees(extra);
            }
            renderParams.frameRotateAngle = extra;
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Logger.log("buffering-internal");
            // Buffering is tracked only from playing; a stall while paused or preparing changes
            // nothing.
            if (playState == 2) {
                playState = 4;
                mainHandler.post(new BufferingStartRunnable(this));
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Logger.log("buffering_off-internal");
            // A buffering end while still preparing counts as the video becoming ready, and one in
            // the buffering state ends a stall; both then apply the pause flags as onPrepared
            // does.
            if (playState == 1) {
                playState = 2;
                mainHandler.post(new BufferingOffPreparedRunnable(this, iMediaPlayer));
                if (!activityPaused && !userPaused) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } else {
                    pausePlayback();
                }
            } else if (playState == 4) {
                playState = 2;
                mainHandler.post(new BufferingOffRunnable(this));
                if (!activityPaused && !userPaused) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } else {
                    pausePlayback();
                }
            }
        }
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        mainHandler.post(new ErrorRunnable(this,what,extra));
        // Returning false reports the error to the engine as unhandled.
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // The completed state lets start() restart playback through resumePlayback.
        playState = 5;
        mainHandler.post(new CompletionRunnable(this));
    }


}
