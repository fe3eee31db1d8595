/*
 * Tests the older pipeline built on the RenderData singleton: VideoRender, PictureRender and the
 * sphere models. A recording decorator is swapped into RenderData only while a VideoRender is
 * built, so that render keeps it, and the singleton gets back its real renderer. The decorator
 * logs quad rebuilds and per-eye draws, which checks that rebuilds happen only when the frame
 * ratio, screen ratio or rotation changes. The projections are compared against a perspective
 * built here, and only the stereo-quad test records GL calls.
 */
package com.zenrevo.wvrplayer.vrplayer.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.zenrevo.wvrplayer.vrplayer.render.model.PanoramaPictureView;
import com.zenrevo.wvrplayer.vrplayer.render.model.Rectangle;
import com.zenrevo.wvrplayer.vrplayer.render.model.RectangleStereoLR;
import com.zenrevo.wvrplayer.vrplayer.render.model.Sphere;
import com.zenrevo.wvrplayer.vrplayer.render.model.base.BaseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecondPipelineTest {
    private Activity activity;
    private GLSurfaceView view;

    @Before
    public void setUp() throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GLSurfaceView(activity);
        view.setEGLContextClientVersion(2);
        // Initialises the data only once for the process, since the singleton outlives each test;
        // the wait that follows allows for initialisation finishing after the call returns.
        if (!RenderData.instance().isDataInited()) {
            RenderData.initRenderData(activity);
        }
        for (int i = 0; i < 500 && !RenderData.instance().isDataInited(); i++) {
            Thread.sleep(10);
        }
        assertTrue(RenderData.instance().isDataInited());
    }

    /** Hands every call on to the renderer that RenderData built, and notes the draws and rebuilds. */
    private static final class Recording implements VideoRender.Renderer {
        final VideoRender.Renderer real;
        /**
         * Only rebuilds and the three draw calls are logged, in call order, as "rebuild", "mono",
         * "left" or "right" with the render type.
         */
        final List<String> calls = new ArrayList<>();

        Recording(VideoRender.Renderer real) {
            this.real = real;
        }

        public void newModel() { real.newModel(); }
        public void initShader(Context context) { real.initShader(context); }
        public void initModelData() { real.initModelData(); }
        public void initBottomOverlayView(Context context, float scale, Bitmap bmp) {
            real.initBottomOverlayView(context, scale, bmp);
        }
        public void resetRectangle() {
            calls.add("rebuild");
            real.resetRectangle();
        }
        public void onDrawMonocular(int type, float[] mvp, int texture, float[] st) {
            calls.add("mono " + type);
            real.onDrawMonocular(type, mvp, texture, st);
        }
        public void onDrawLeftEye(int type, float[] mvp, int texture, float[] st) {
            calls.add("left " + type);
            real.onDrawLeftEye(type, mvp, texture, st);
        }
        public void onDrawRightEye(int type, float[] mvp, int texture, float[] st) {
            calls.add("right " + type);
            real.onDrawRightEye(type, mvp, texture, st);
        }
        public void deleteProgram() { real.deleteProgram(); }
    }

    /**
     * Builds the projection expected with near 0.1 and far 100: f is the cotangent of half the
     * field of view, m[10] is -(far+near)/(far-near), and m[14] is -2*far*near/(far-near), which
     * is -20/99.9; a field of view of 90 gives f = 1.
     */
    private static float[] perspective(float fov, float aspect) {
        float[] m = new float[16];
        float f = (float) (1 / Math.tan(Math.toRadians(fov) / 2));
        m[0] = f / aspect;
        m[5] = f;
        m[10] = -100.1f / 99.9f;
        m[11] = -1;
        m[14] = -20f / 99.9f;
        return m;
    }

    @Test
    public void videoRenderDrawsEachEyeAndRebuildsTheQuadsWhenTheFrameRatioChanges() {
        VideoRender.Renderer built = RenderData.instance().getRenderer();
        Recording recording = new Recording(built);
        // The recording is only in place while the render is built; finally restores the built
        // renderer so other tests use the real one.
        RenderData.instance().setRenderer(recording);
        VideoRender render;
        try {
            render = new VideoRender(activity, view, null);
        } finally {
            RenderData.instance().setRenderer(built);
        }
        view.setRenderer(render);
        final List<String> events = new ArrayList<>();
        render.setOnSurfaceCreated(new VideoRenderEvent.RenderEventListener() {
            @Override
            public void onSurfaceCreated() {
                events.add("surface");
            }

            @Override
            public void onFirstFrame() {
                events.add("first frame");
            }
        });

        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 2000, 1000);
        render.setFov(90);
        render.setRenderType(0);
        render.setMonocular(true);
        render.setFrameRatio(2.5f);
        // A frame has to arrive before the draw for "first frame" to fire after "surface".
        render.onFrameAvailable(render.getSurfaceTexture());
        render.onDrawFrame(null);

        assertEquals(List.of("surface", "first frame"), events);
        // Setting the frame ratio causes one rebuild before the monocular draw.
        assertEquals(List.of("rebuild", "mono 0"), recording.calls);
        assertEquals(2.5f, Rectangle.mFrameRatio, 0);
        // The whole 2000 by 1000 screen gives aspect 2, and one eye's half, 1000 by 1000, gives
        // aspect 1.
        assertArrayEquals(perspective(90, 2), render.projectMatrix, 1e-5f);
        assertArrayEquals(perspective(90, 1), render.stereoProjectMatrix, 1e-5f);

        recording.calls.clear();
        render.setRenderType(1);
        render.setMonocular(false);
        render.onDrawFrame(null);
        // the eyes are half as wide, so the screen ratio changed and the quads were rebuilt
        assertEquals(List.of("rebuild", "left 1", "right 1"), recording.calls);
        assertEquals(1f, Rectangle.mScreenRatio, 0);

        recording.calls.clear();
        // Nothing has changed, so no rebuild this frame.
        render.onDrawFrame(null);
        assertEquals(List.of("left 1", "right 1"), recording.calls);

        render.setFrameRotateAngle(90);
        render.onDrawFrame(null);
        // The calls are not cleared, so the list shows the earlier frame's draws and then a
        // rebuild caused by the rotation.
        assertEquals(List.of("left 1", "right 1", "rebuild", "left 1", "right 1"), recording.calls);
        assertEquals(90, Rectangle.mFrameRotateAngle);
    }

    @Test
    @Config(shadows = {RecordingGl.class, RecordingGl.Gles10.class})
    public void theStereoQuadsTakeAnEyesWidthAndSetThisFramesTextureTransformBeforeTheyDraw() {
        VideoRender render = new VideoRender(activity, view, null);
        view.setRenderer(render);
        render.onSurfaceCreated(null, null);
        // a new renderer draws both eyes, each half as wide as the screen
        render.onSurfaceChanged(null, 2000, 1000);
        for (int type : new int[] {1, 4}) {
            render.setRenderType(type);
            RecordingGl.reset();
            render.onDrawFrame(null);

            // Each eye is 1000 by 1000, so the stereo quads take a screen ratio of 1.
            assertEquals(1f, RectangleStereoLR.mScreenRatio, 0);
            assertEquals("type " + type, 1, RecordingGl.viewport(1).get(0).matrices.size());
            assertEquals("type " + type, 1, RecordingGl.viewport(2).get(0).matrices.size());
        }
    }

    @Test
    public void theSpheresAreBuiltAgainAfterTheirProgramIsDeleted() {
        // Passes only if no step throws when a model is set up again after deleteProgram.
        for (BaseModel model : List.of(new Sphere(), new PanoramaPictureView(activity))) {
            model.initData();
            model.initVBOS();
            model.deleteProgram();
            model.initData();
            model.initVBOS();
        }
    }

    @Test
    public void pictureRenderProjectsAt110DegreesAndUploadsAPictureOnce() {
        PictureRender render = new PictureRender(activity, view, null);
        view.setRenderer(render);
        final List<String> events = new ArrayList<>();
        render.setSurfaceRenderPreparedListener(new PictureRender.OnSurfaceRenderPreparedListener() {
            @Override
            public void onViewPrepared() {
                events.add("prepared");
            }
        });

        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 1600, 1000);
        assertEquals(List.of("prepared"), events);
        // The picture projection uses 110 degrees over the 1600 by 1000 screen, aspect 1.6.
        assertArrayEquals(perspective(110, 1.6f), render.projectMatrix, 1e-5f);

        Bitmap picture = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        // Passing true has the bitmap recycled after its first upload.
        render.genTexture(picture, true);
        render.onDrawFrame(null);
        assertTrue(picture.isRecycled());
        // a second upload of the recycled picture would throw
        render.onDrawFrame(null);
    }
}
