package com.zenrevo.wvrplayer.vrplayer.external.event.callback;

import com.zenrevo.wvrplayer.vrplayer.external.event.VRPlayerEvent;

/**
 * Every callback receives the player that raised the event, so one listener can serve several
 * players.
 */
public interface MediaPlayerListener {

    void onVideoPrepared(VRPlayerEvent mp, String tokens); //视频准备就绪,可以播放

    void onBufferingUpdate(VRPlayerEvent mp, int percent); //视频缓冲进度更新

    void onSeekComplete(VRPlayerEvent mp); //视频已完成跳转

    void onBuffering(VRPlayerEvent mp); //播放停顿，正在缓冲

    void onBufferingOff(VRPlayerEvent mp); //播放恢复，缓冲结束

    void onCompletion(VRPlayerEvent mp); //播放结束

    /**
     * Callers return a boolean to report whether they handled the error.
     */
    boolean onError(VRPlayerEvent mp, int what, String message); //播放错误

}
