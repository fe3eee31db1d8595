package com.zenrevo.wvrplayer.vrplayer.external;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class FirstFrameRunnable implements  Runnable {
    private VRMediaPlayer player;
    FirstFrameRunnable(VRMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Skipped silently if the player was already released before this ran.
        // One read of the player's engine, which the worker thread may release meanwhile.
        IMediaPlayer mediaPlayer = player.mediaPlayer;
        if (player.listener != null) {
            if (mediaPlayer!=null)
                player.listener.onFirstFrame(player, mediaPlayer.getDataSource());
        }
    }
}
