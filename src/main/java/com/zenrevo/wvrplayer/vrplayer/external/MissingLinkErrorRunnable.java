/*
 * Main-handler task that reports error code 1 with a fixed message; play() posts it when the
 * source path is null or empty.
 */
package com.zenrevo.wvrplayer.vrplayer.external;

final class MissingLinkErrorRunnable implements Runnable {
    private VRMediaPlayer player;
    MissingLinkErrorRunnable(VRMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.listener != null)
            player.listener.onError(player, 1, "播放链接不存在");
    }
}
