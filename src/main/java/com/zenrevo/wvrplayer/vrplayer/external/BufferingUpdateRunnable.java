/*
 * Main-handler task that passes the engine's buffered percentage, captured when the task is
 * posted, to the listener; onBufferingUpdate posts one per engine update.
 */
package com.zenrevo.wvrplayer.vrplayer.external;

final class BufferingUpdateRunnable implements Runnable {
    private VRMediaPlayer player;
    private int percent;
    BufferingUpdateRunnable(VRMediaPlayer player,int percent) {
        this.player = player;
        this.percent=percent;
    }

    @Override
    public final void run() {
        if (player.listener != null) {
            player.listener.onBufferingUpdate(player, percent);
        }
    }
}
