/*
 * Main-handler task that tells the listener a buffering stall has ended; onInfo posts it when the
 * buffering state returns to playing.
 */
package com.zenrevo.wvrplayer.vrplayer.external;

final class BufferingOffRunnable implements Runnable {
    private VRMediaPlayer player;
    BufferingOffRunnable(VRMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.listener != null) {
            player.listener.onBufferingOff(player);
        }
    }
}
