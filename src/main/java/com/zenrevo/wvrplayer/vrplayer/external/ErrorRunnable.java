/*
 * Main-handler task that reports an engine error to the listener, passing what as the code and a
 * message built from what and extra; for example, what 1 and extra 0 give "ijk error : 1,0".
 */
package com.zenrevo.wvrplayer.vrplayer.external;

final class ErrorRunnable implements Runnable {
    private VRMediaPlayer player;
    private int what;
    private int extra;
    ErrorRunnable(VRMediaPlayer player,int what,int extra) {
        this.player = player;
        this.what=what;
        this.extra=extra;
    }

    @Override
    public final void run() {
        if (player.listener != null) {
            String errorMsg = "ijk error : " + String.valueOf(what) + "," + String.valueOf(extra);
            player.listener.onError(player, what, errorMsg);
        }
    }
}
