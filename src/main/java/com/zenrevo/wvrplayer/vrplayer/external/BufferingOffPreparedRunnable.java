/*
 * Main-handler task that tells the listener a source is ready, passing the engine's data source;
 * onInfo posts it when buffering ends while the state is still preparing.
 */
package com.zenrevo.wvrplayer.vrplayer.external;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class BufferingOffPreparedRunnable implements  Runnable {
    private VRMediaPlayer player;
    private IMediaPlayer mediaPlayer;
    BufferingOffPreparedRunnable(VRMediaPlayer player, IMediaPlayer mediaPlayer) {
        this.player = player;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void run() {
        if (player.listener != null) {
            player.listener.onVideoPrepared(player, mediaPlayer.getDataSource());
        }
    }
}
