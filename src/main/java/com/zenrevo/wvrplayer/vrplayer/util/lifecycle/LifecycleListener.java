/*
 * Callbacks for pausing, resuming and configuration changes, taking no arguments and returning
 * nothing.
 */
package com.zenrevo.wvrplayer.vrplayer.util.lifecycle;

public interface LifecycleListener {
    void onPaused();

    void onResumed();
    void onConfigurationChanged();
}
