/*
 * Holds the render objects that several renderers share, in one lazily created instance: a
 * distortion mesh, a video renderer and a panorama picture view. initRenderData builds and
 * prepares all three on a new background thread and raises the ready flag only after every step
 * has run. Readers poll isDataInited before using the getters, because until then a getter can
 * return null or an object whose data is not loaded yet.
 */
package com.zenrevo.wvrplayer.vrplayer.render;

import android.content.Context;

import com.zenrevo.wvrplayer.vrplayer.render.distortion.DistortionMesh;
import com.zenrevo.wvrplayer.vrplayer.render.model.PanoramaPictureView;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

/**
 * @Description: 渲染相关数据缓存在这里
 */

public class RenderData {
    private static RenderData renderData;

    private DistortionMesh distortionMesh;
    private VideoRender.Renderer renderer;
    private PanoramaPictureView panoramaPictureView;
    /**
     * Volatile and set after the objects above, so a thread that sees it true sees them built.
     */
    private volatile boolean dataInited;

    /**
     * Each call starts another thread that builds fresh objects and overwrites the stored ones;
     * once an earlier run has set the flag, it stays true while this happens.
     */
    public static void initRenderData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RenderData.instance().setDistortionMesh(new DistortionMesh(context));

                RenderData.instance().setRenderer(new RendererImpl());
                // newModel has to run before initModelData further down, because initModelData
                // works on the models that newModel creates.
                RenderData.instance().getRenderer().newModel();

                RenderData.instance().setPanoramaPictureView(new PanoramaPictureView(context));

                // Vertex data is built before the VBOs that are filled from it. The same order
                // holds for the picture view below.
                RenderData.instance().getDistortionMesh().initData();
                RenderData.instance().getDistortionMesh().initVBOS();

                RenderData.instance().getRenderer().initModelData();

                RenderData.instance().getPanoramaPictureView().initData();
                RenderData.instance().getPanoramaPictureView().initVBOS();

                RenderData.instance().setDataInited(true);
                Logger.log("渲染数据初始化完毕");
            }
        }).start();
    }

    /**
     * Synchronized, so if the loader thread and the GL thread both make a first call at once, they
     * still share a single instance.
     */
    public synchronized static RenderData instance() {
        if(renderData == null) {
            renderData = new RenderData();
        }
        return renderData;
    }

    public void setDistortionMesh(DistortionMesh distortionMesh) {
        this.distortionMesh = distortionMesh;
    }

    public DistortionMesh getDistortionMesh() {
        return distortionMesh;
    }

    public void setRenderer(VideoRender.Renderer renderer) {
        this.renderer = renderer;
    }

    public VideoRender.Renderer getRenderer() {
        return renderer;
    }

    public void setPanoramaPictureView(PanoramaPictureView panoramaPictureView) {
        this.panoramaPictureView = panoramaPictureView;
    }

    public PanoramaPictureView getPanoramaPictureView() {
        return panoramaPictureView;
    }

    public boolean isDataInited() {
        return dataInited;
    }

    public void setDataInited(boolean dataInited) {
        this.dataInited = dataInited;
    }
}
