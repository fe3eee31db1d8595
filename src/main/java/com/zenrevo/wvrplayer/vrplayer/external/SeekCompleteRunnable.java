package com.zenrevo.wvrplayer.vrplayer.external;

/**
 * Tells the listener that a seek has completed.
 */
final class SeekCompleteRunnable implements Runnable {
    private VRMediaPlayer player;
    SeekCompleteRunnable(VRMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.listener != null) {
            player.listener.onSeekComplete(player);
        }
    }
}
