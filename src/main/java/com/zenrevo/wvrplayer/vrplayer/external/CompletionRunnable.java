/*
 * Main-handler task that tells the listener the source has played to its end; onCompletion posts
 * it after setting the completed state.
 */
package com.zenrevo.wvrplayer.vrplayer.external;

final class CompletionRunnable implements Runnable {
    private VRMediaPlayer player;
    CompletionRunnable(VRMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.listener != null) {
            player.listener.onCompletion(player);
        }
    }
}
