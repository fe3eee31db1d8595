package com.zenrevo.wvrplayer.vrplayer.external;

final class FirstFrameRunnable implements  Runnable {
    private VRMediaPlayer player;
    FirstFrameRunnable(VRMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Skipped silently if the player was already released before this ran.
        if (player.listener != null) {
            if (player.mediaPlayer!=null)
                player.listener.onFirstFrame(player, player.mediaPlayer.getDataSource());
        }
    }
}
