package com.zenrevo.wvrplayer.vrplayer.render;

/**
 * Start and stop hooks.
 */
public interface Lifecycle {
    /**
     * Implementations provide a start hook and a matching stop hook.
     */
    void start3();
    void stop();
}
