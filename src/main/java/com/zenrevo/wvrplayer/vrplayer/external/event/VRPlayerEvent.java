/*
 * Defines how callers drive a VR video player: bind a VRPlayerView, pass a DataParam to start
 * playback, then control and query playback through pause, seek, position and duration, and adjust
 * render mode, monocular view, field of view and head orientation.
 */
package com.zenrevo.wvrplayer.vrplayer.external.event;

import android.graphics.Bitmap;

import com.zenrevo.wvrplayer.vrplayer.external.event.callback.MediaPlayerListener;
import com.zenrevo.wvrplayer.vrplayer.external.view.VRPlayerView;

public interface VRPlayerEvent {
    /**
     * Player status codes are distinct ints running from 0 (unused) to 6 (complete), so a status
     * can be checked with ==.
     */
    int PLAYER_STATUS_UNUSED = 0;
    int PLAYER_STATUS_PREPAREING = 1;
    int PLAYER_STATUS_PLAYING = 2;
    int PLAYER_STATUS_SEEKING = 3;
    int PLAYER_STATUS_PAUSED = 4;
    int PLAYER_STATUS_BUFFERING = 5;
    int PLAYER_STATUS_COMPLETE = 6;

    void setPlayerView(VRPlayerView videoView);   //绑定videoview

    void setParamAndPlay(DataParam dataParam);//设置播放参数并开始播放

    void releasePlayer(); //注销videoPlayer
    void setBottomOverlayView(float scale, Bitmap bitmap); //设置底部蒙层图片

    void switchDecoder(boolean hard);  //切换硬解播放和软解播放

    void start(); //开始or恢复播放

    void pause(); //暂停播放

    boolean isPlaying(); //判断是否处于播放状态

    boolean isPaused();  //判断是否处于暂停状态

    void seekTo(long millisecond); //跳转到指定位置

    long getCurrentPosition(); //获取当前播放位置

    long getDuration(); //获取视频总时长

    float getFps();

    long getTcpSpeed();//平均网速

    void setMediaPlayerListener(MediaPlayerListener listener); //设置播放器事件监听

    void setRenderType(int mode); //设置播放模式（VideoConstantValue）

    /**
     * VRPlayerViewState.reset() sets this flag to true and the field of view to 90.
     */
    void setMonocular(boolean isMonocular);

    void orientationReset(); //重置头部位置

    int getDeviceOrientation();//获得当前视图的位置VideoConstantValue.ORIENTATION_XXX

    void setFov(float fov); //设置视场角

    float getFov(); //获得当前视场角
}
