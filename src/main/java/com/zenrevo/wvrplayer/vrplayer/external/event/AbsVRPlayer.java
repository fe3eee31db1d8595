/*
 * Declares the controls of a VR video player. A DataParam starts playback and a VRPlayerView is
 * attached for drawing. Callers then drive play, pause, seek and timing queries, while playback
 * events go to one registered MediaPlayerListener. The display calls (overlays, render type,
 * monocular, orientation, field of view) share names and parameters with methods on VRPlayerView.
 */
package com.zenrevo.wvrplayer.vrplayer.external.event;

import android.graphics.Bitmap;

import com.zenrevo.wvrplayer.vrplayer.external.event.callback.MediaPlayerListener;
import com.zenrevo.wvrplayer.vrplayer.external.view.VRPlayerView;

public interface AbsVRPlayer {
    int PLAYER_STATUS_UNUSED = 0;
    int PLAYER_STATUS_PREPAREING = 1;
    int PLAYER_STATUS_PLAYING = 2;
    int PLAYER_STATUS_PAUSED = 3;
    int PLAYER_STATUS_BUFFERING = 4;
    int PLAYER_STATUS_COMPLETE = 5;


    void setParamAndPlay(DataParam param);

    void setPlayerView(VRPlayerView playerView);

    void releasePlayer();

    void setBottomOverlayView(float ratio, Bitmap bit);

    void setBackImageView(Bitmap bitmap);


    void start();

    void pause();

    boolean isPlaying();

    boolean isPaused();

    void seekTo(long timeOffset);

    long getCurrentPosition();


    long getDuration();


    float getFps();


    long getTcpSpeed();

    void setMediaPlayerListener(MediaPlayerListener listener);


    void setRenderType(int type);


    void setMonocular(boolean isMonocular);

    void orientationReset();

    int getDeviceOrientation();

    void setFov(float fov);

    float getFov();

    void switchDecoder(boolean hard);


}
