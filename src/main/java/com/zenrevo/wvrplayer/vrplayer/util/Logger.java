package com.zenrevo.wvrplayer.vrplayer.util;

import android.util.Log;

/**
 * The library's one log: every line goes through log, and VRMediaPlayer.isLogger switches them all
 * on or off. Off until switched on.
 */
public final class Logger {
    private static final String TAG = "VRPlayer";
    private static volatile boolean enabled;

    private Logger() {
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void log(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }
}
