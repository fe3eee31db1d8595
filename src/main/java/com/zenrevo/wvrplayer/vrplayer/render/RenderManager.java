/*
 * Holds the process-wide render data (video source, scene and sphere model) in a lazily created
 * singleton. initRenderData starts a thread running RenderInitTask, which fills the fields through
 * the setters and then sets ready. Renderers poll isReady each frame and read the getters once it
 * is true.
 */
package com.zenrevo.wvrplayer.vrplayer.render;

import android.content.Context;

import com.zenrevo.wvrplayer.vrplayer.mesh.SphereMesh2;
import com.zenrevo.wvrplayer.vrplayer.render2.LensDistortionRenderer;

public final class RenderManager {
    private static RenderManager instance;
    /**
     * Volatile and set after the objects below, so a thread that sees it true sees them built.
     */
    private volatile boolean ready;

    /**
     * Returns at once while the data is built on the new thread, so callers must check isReady
     * before using the getters.
     */
    public static void initRenderData(Context context) {
        new Thread(new RenderInitTask(context)).start();
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized RenderManager getInstance() {
        if (instance == null) {
            instance = new RenderManager();
        }
        return instance;
    }

    /**
     * Null until RenderInitTask sets them, which happens before ready turns true.
     */
    private LensDistortionRenderer videoSource;
    private SceneTransformer scene;
    private SphereMesh2 model;


    public void setVideoSource(LensDistortionRenderer videoSource) {
        this.videoSource = videoSource;
    }

    public LensDistortionRenderer getVideoSource() {
        return videoSource;
    }

    public void setScene(SceneTransformer scene) {
        this.scene = scene;
    }

    public SceneTransformer getScene() {
        return scene;
    }

    public void setModel(SphereMesh2 model) {
        this.model = model;
    }

    public SphereMesh2 getModel() {
        return model;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

}
