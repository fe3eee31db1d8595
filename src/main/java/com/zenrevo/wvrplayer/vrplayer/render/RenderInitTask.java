/*
 * Builds the shared render data on whatever thread runs it and stores it in the RenderManager
 * singleton. Each object is created and set first, then its mesh or geometry is built and its
 * buffers uploaded. Marking the manager ready comes last.
 */
package com.zenrevo.wvrplayer.vrplayer.render;

import android.content.Context;

import com.zenrevo.wvrplayer.vrplayer.mesh.SphereMesh2;
import com.zenrevo.wvrplayer.vrplayer.render2.LensDistortionRenderer;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

final class RenderInitTask implements Runnable {
    private Context context;


    RenderInitTask(Context context) {
        this.context = context;
    }

    public void run() {
        RenderManager.getInstance().setVideoSource(new LensDistortionRenderer(context));
        RenderManager.getInstance().setScene(new SceneTransformer());
        RenderManager.getInstance().getScene().createRenderers();
        RenderManager.getInstance().setModel(new SphereMesh2());

        RenderManager.getInstance().getVideoSource().buildMesh();
        RenderManager.getInstance().getVideoSource().uploadMeshBuffers();
        RenderManager.getInstance().getScene().prepareRenderers();
        RenderManager.getInstance().getModel().buildGeometry();
        RenderManager.getInstance().getModel().uploadBuffers();
        // Must stay last: renderers read the video source, scene and model only after isReady
        // returns true.
        RenderManager.getInstance().setReady(true);
        Logger.log("渲染数据初始化完毕");
    }

}
