package com.zenrevo.wvrplayer.vrplayer.render;

/**
 * This interface has no members and is used only as a type tag.
 */
public interface RenderMarker {
}
