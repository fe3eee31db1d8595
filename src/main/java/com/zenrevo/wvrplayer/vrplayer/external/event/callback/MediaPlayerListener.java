/*
 * Receives playback events from an AbsVRPlayer; each callback passes the player, so one listener
 * can serve several players, and onError alone returns a value.
 */
package com.zenrevo.wvrplayer.vrplayer.external.event.callback;

import com.zenrevo.wvrplayer.vrplayer.external.event.AbsVRPlayer;

public interface MediaPlayerListener {
    void onVideoPrepared(AbsVRPlayer mediaPlayer, final String url);

    void onFirstFrame(AbsVRPlayer mediaPlayer, final String url);

    void onBufferingUpdate(AbsVRPlayer mediaPlayer, final int percent);

    void onSeekComplete(AbsVRPlayer mediaPlayer);

    void onBuffering(AbsVRPlayer mediaPlayer);

    void onBufferingOff(AbsVRPlayer mediaPlayer);

    void onCompletion(AbsVRPlayer mediaPlayer);

    boolean onError(AbsVRPlayer mediaPlayer, int errid, final String error);
}
