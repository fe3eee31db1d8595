package com.zenrevo.wvrplayer.vrplayer.render;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrevo.wvrplayer.vrplayer.external.VRMediaPlayer;

/**
 * Test helper: builds the shared render data once, as a host app does at start, and waits for it.
 */
public final class SharedRenderData {
    private SharedRenderData() {
    }

    public static void ready(Context context) throws InterruptedException {
        if (!RenderManager.getInstance().isReady()) {
            VRMediaPlayer.initPlayerData(context);
        }
        for (int i = 0; i < 500 && !RenderManager.getInstance().isReady(); i++) {
            Thread.sleep(10);
        }
        assertTrue(RenderManager.getInstance().isReady());
    }
}
