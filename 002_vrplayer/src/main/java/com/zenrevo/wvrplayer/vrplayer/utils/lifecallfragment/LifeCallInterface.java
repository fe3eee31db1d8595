package com.zenrevo.wvrplayer.vrplayer.utils.lifecallfragment;

/**
 * Callbacks run on the main thread from the fragment's lifecycle.
 */
public interface LifeCallInterface {
    void onActivityPause();

    void onActivityResume();
    void onActivityOrientationChanged();
}
