/*
 * Main-handler task that tells the listener playback has stalled to buffer; onInfo posts it when
 * playing turns into buffering.
 */
package com.zenrevo.wvrplayer.vrplayer.external;

final class BufferingStartRunnable implements Runnable {
    private VRMediaPlayer player;
    BufferingStartRunnable(VRMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.listener != null)
            player.listener.onBuffering(player);
    }
}
