package com.zenrevo.wvrplayer.vrplayer.render;

/**
 * Hooks for the video surface: created, and a first frame available since the last reset.
 */
public interface Lifecycle {
    void onSurfaceCreated();
    void onFirstFrame();
}
