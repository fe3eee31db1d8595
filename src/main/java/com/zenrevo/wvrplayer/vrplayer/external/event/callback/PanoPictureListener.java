/*
 * Single callback that VRPictureView fires when its renderer reports ready.
 */
package com.zenrevo.wvrplayer.vrplayer.external.event.callback;

public interface PanoPictureListener {
    void onViewPrepared();
}
