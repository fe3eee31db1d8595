/*
 * Callback that BitmapRenderer calls at the end of onSurfaceCreated, once its shader exists.
 */
package com.zenrevo.wvrplayer.vrplayer.render;

public  interface SurfaceReadyListener {
    void onReady();
}
