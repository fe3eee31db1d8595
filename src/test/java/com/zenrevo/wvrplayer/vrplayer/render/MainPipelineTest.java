/*
 * Exercises the video and bitmap renderers built on the shared render data, with GL calls recorded
 * per viewport. Each display mode is checked to use its own vertex buffer, both on the whole
 * screen and for the two eyes. The stereo modes are checked to give the right eye other texture
 * coordinates, and the lens distortion to draw two more viewports. The flat quad is checked
 * against frame ratio and rotation, as are the per-draw texture transform, the overlay and back
 * images, bitmap upload and recycling, and a bitmap renderer built while the shared model is
 * absent.
 */
package com.zenrevo.wvrplayer.vrplayer.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.zenrevo.wvrplayer.vrplayer.mesh.SphereMesh2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGl.class, RecordingGl.Gles10.class})
public class MainPipelineTest {
    // The display modes under test: 0 to 9 and 12 to 17, sixteen in all, with 10 and 11 not
    // included.
    private static final int[] MODES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 17};
    // The ten modes expected to give the right eye a different texture-coordinate buffer from the
    // left.
    private static final List<Integer> STEREO = List.of(1, 4, 5, 6, 7, 8, 12, 13, 15, 16);

    private Activity activity;
    private GLSurfaceView view;

    @Before
    public void setUp() throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GLSurfaceView(activity);
        view.setEGLContextClientVersion(2);
        // Readies the shared data once, after which the singleton must hold a scene, a video
        // source and a model.
        SharedRenderData.ready(activity);
        assertNotNull(RenderManager.getInstance().getScene());
        assertNotNull(RenderManager.getInstance().getVideoSource());
        assertNotNull(RenderManager.getInstance().getModel());
    }

    // Builds a video renderer and runs its surface callbacks at 2000 by 1000, a 2:1 screen, so it
    // is ready for onDrawFrame.
    private VideoTextureRenderer videoRenderer() {
        VideoTextureRenderer renderer = new VideoTextureRenderer(activity, view, null);
        view.setRenderer(renderer);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 2000, 1000);
        return renderer;
    }

    // Draws one frame from a clean record and returns the draws made after the given viewport.
    private static List<RecordingGl.Draw> drawFrame(VideoTextureRenderer renderer, int viewport) {
        RecordingGl.reset();
        renderer.onDrawFrame(null);
        return RecordingGl.viewport(viewport);
    }

    // Reads the buffer with absolute get, which leaves its position where it was; a buffer that is
    // not a FloatBuffer throws on the cast.
    private static float[] contents(Buffer buffer) {
        FloatBuffer floats = (FloatBuffer) buffer;
        float[] values = new float[floats.capacity()];
        for (int i = 0; i < values.length; i++) {
            values[i] = floats.get(i);
        }
        return values;
    }

    @Test
    public void eachModeDrawsThroughItsOwnMeshOnTheWholeScreenAndPerEye() {
        VideoTextureRenderer renderer = videoRenderer();
        Map<Integer, float[]> screenTexture = new HashMap<>();
        // An identity set, so that add returns false only when the very same buffer object shows
        // up again for another mode.
        Set<Buffer> meshes = Collections.newSetFromMap(new IdentityHashMap<Buffer, Boolean>());
        renderer.setSingleView(true);
        for (int mode : MODES) {
            renderer.setDisplayMode(mode);
            List<RecordingGl.Draw> draws = drawFrame(renderer, 1);
            assertFalse("mode " + mode, draws.isEmpty());
            // Buffer 0 is the first attribute pointer, the mesh vertices, and buffer 1 the texture
            // coordinates; single-view coordinates are saved to compare against the left eye.
            assertTrue("mode " + mode + " shares a mesh", meshes.add(draws.get(0).buffers.get(0)));
            screenTexture.put(mode, contents(draws.get(0).buffers.get(1)));
        }

        // In two-eye mode viewports 1 and 2 hold the left and right eye draws, and viewports 3 and
        // 4 the distortion pass.
        renderer.setSingleView(false);
        meshes.clear();
        for (int mode : MODES) {
            renderer.setDisplayMode(mode);
            RecordingGl.reset();
            renderer.onDrawFrame(null);
            RecordingGl.Draw left = RecordingGl.viewport(1).get(0);
            RecordingGl.Draw right = RecordingGl.viewport(2).get(0);
            assertTrue("mode " + mode + " shares a mesh", meshes.add(left.buffers.get(0)));
            // Both eyes draw from the very same vertex buffer object.
            assertSame("mode " + mode, left.buffers.get(0), right.buffers.get(0));
            // the whole screen shows a stereo frame's left half; the right eye takes the other half
            assertArrayEquals("mode " + mode, screenTexture.get(mode), contents(left.buffers.get(1)), 0);
            // Only the STEREO modes give the eyes different coordinate buffers.
            assertEquals("mode " + mode, STEREO.contains(mode), left.buffers.get(1) != right.buffers.get(1));
            // then the lens distortion draws both halves of its framebuffer to the screen
            assertFalse(RecordingGl.viewport(3).isEmpty());
            assertFalse(RecordingGl.viewport(4).isEmpty());
        }
    }

    @Test
    public void theFlatQuadIsRebuiltWhenTheFrameRatioOrRotationChanges() {
        VideoTextureRenderer renderer = videoRenderer();
        renderer.setSingleView(true);
        renderer.setDisplayMode(0);

        // a 4:1 frame on a 2:1 screen: full width, half height
        renderer.setFrameRatio(4f);
        float[] wide = contents(drawFrame(renderer, 1).get(0).buffers.get(0));
        // Vertices are x,y pairs in the order top left, bottom left, top right, bottom right.
        assertArrayEquals(new float[] {-1, 0.5f, -1, -0.5f, 1, 0.5f, 1, -0.5f}, wide, 1e-6f);

        // turned a quarter it stands 1:4: full height, an eighth of the width
        renderer.setRotationDegrees(90);
        float[] turned = contents(drawFrame(renderer, 1).get(0).buffers.get(0));
        assertArrayEquals(new float[] {-0.125f, 1, -0.125f, -1, 0.125f, 1, 0.125f, -1}, turned, 1e-6f);
    }

    @Test
    public void theFlatModesSetThisFramesTextureTransformBeforeTheyDraw() {
        VideoTextureRenderer renderer = videoRenderer();
        for (boolean singleView : new boolean[] {true, false}) {
            renderer.setSingleView(singleView);
            for (int mode : new int[] {0, 1, 4}) {
                renderer.setDisplayMode(mode);
                RecordingGl.reset();
                renderer.onDrawFrame(null);
                for (int eye = 1; eye <= (singleView ? 1 : 2); eye++) {
                    // Because RecordingGl hands each draw the matrices set since the previous
                    // draw, each eye's first draw must have uploaded exactly one matrix that
                    // frame.
                    assertEquals("mode " + mode, 1, RecordingGl.viewport(eye).get(0).matrices.size());
                }
            }
        }
    }

    // Counts the draws made while the last non-zero texture bound was a GL_TEXTURE_2D.
    private static int pictureDraws(List<RecordingGl.Draw> draws) {
        int count = 0;
        for (RecordingGl.Draw draw : draws) {
            count += draw.picture ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theBottomOverlayAndBackImageAreDrawnOnceSetAndGoneOnceNull() {
        VideoTextureRenderer renderer = videoRenderer();
        renderer.setSingleView(true);
        // Mode 9 is where the overlay and back image are checked; with both set to null no picture
        // draw may happen.
        renderer.setDisplayMode(9);
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        renderer.setPendingRect(0.5f, null);
        renderer.setPendingImage(null);
        assertEquals(0, pictureDraws(drawFrame(renderer, 1)));

        renderer.setPendingRect(0.5f, picture);
        int box = pictureDraws(drawFrame(renderer, 1));
        assertTrue(box > 0);
        renderer.setPendingImage(picture);
        // Adding the back image must add picture draws beyond the overlay's.
        assertTrue(pictureDraws(drawFrame(renderer, 1)) > box);
        // Unlike setBitmap with true, these setters leave the caller's bitmap unrecycled.
        assertFalse(picture.isRecycled());

        renderer.setPendingRect(0.5f, null);
        renderer.setPendingImage(null);
        assertEquals(0, pictureDraws(drawFrame(renderer, 1)));
    }

    @Test
    public void bitmapRendererDrawsAPictureSetOnIt() {
        BitmapRenderer renderer = new BitmapRenderer(activity, view, null);
        view.setRenderer(renderer);
        final List<String> events = new ArrayList<>();
        renderer.setReadyListener(new SurfaceReadyListener() {
            @Override
            public void onReady() {
                events.add("ready");
            }
        });
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1600, 1000);
        // The ready listener fires exactly once by the end of onSurfaceChanged.
        assertEquals(List.of("ready"), events);

        Bitmap picture = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        renderer.setBitmap(picture, true);
        RecordingGl.reset();
        renderer.onDrawFrame(null);

        // Passing true to setBitmap has the bitmap recycled after its upload.
        assertTrue(picture.isRecycled());
        List<RecordingGl.Draw> draws = RecordingGl.viewport(1);
        assertEquals(1, draws.size());
        assertTrue(draws.get(0).picture);
        // One draw of the picture with two attribute buffers.
        assertEquals(2, draws.get(0).buffers.size());
    }

    @Test
    public void aBitmapRendererBuiltBeforeTheSharedModelDrawsOnceItIsThere() {
        SphereMesh2 model = RenderManager.getInstance().getModel();
        // Clears the shared model only while the renderer is built; finally puts it back so that
        // later tests still find it.
        RenderManager.getInstance().setModel(null);
        BitmapRenderer renderer;
        try {
            renderer = new BitmapRenderer(activity, view, null);
        } finally {
            RenderManager.getInstance().setModel(model);
        }
        view.setRenderer(renderer);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1600, 1000);
        RecordingGl.reset();
        renderer.onDrawFrame(null);

        // The renderer picks up the model that came back after it was built and draws it once.
        assertEquals(1, RecordingGl.viewport(1).size());
    }
}
