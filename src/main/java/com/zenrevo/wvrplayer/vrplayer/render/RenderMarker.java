package com.zenrevo.wvrplayer.vrplayer.render;

/**
 * A renderer whose pending render request can be cleared, so the next one is asked for anew.
 */
public interface RenderMarker {
    void clearPollFlag();
}
