package com.zenrevo.wvrplayer.vrplayer.external;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Holds the player instance that was prepared, so the data source reported belongs to that
 * instance.
 */
final class VideoPreparedRunnable implements Runnable {
    private VRMediaPlayer player;
    private IMediaPlayer mediaPlayer;
    VideoPreparedRunnable(VRMediaPlayer player, IMediaPlayer mediaPlayer) {
        this.player = player;
        this.mediaPlayer = mediaPlayer;
    }
    @Override
    public final void run() {
        if (player.listener!= null) {
            player.listener.onVideoPrepared(player, mediaPlayer.getDataSource());
        }
    }
}
