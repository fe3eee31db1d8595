/*
 * Checks under Robolectric that a picture view on a live activity starts sensor listening, reports
 * preparation once its renderer's surface is sized, draws a loaded bitmap through a 2D texture and
 * recycles it, and drops and regains its sensor listeners across pause and resume. GL calls go to
 * RecordingGl, so draws are read back per viewport. The shared render data must be readied before
 * the view is built.
 */
package com.zenrevo.wvrplayer.vrplayer.external.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.zenrevo.wvrplayer.vrplayer.external.VRMediaPlayer;
import com.zenrevo.wvrplayer.vrplayer.external.event.callback.PanoPictureListener;
import com.zenrevo.wvrplayer.vrplayer.render.BitmapRenderer;
import com.zenrevo.wvrplayer.vrplayer.render.RecordingGl;
import com.zenrevo.wvrplayer.vrplayer.render.SharedRenderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGl.class, RecordingGl.Gles10.class})
public class VRPictureViewTest {

    // Polls up to 500 times at 10 ms, about five seconds, and then asserts the wanted state, so
    // listener registration that lands after the triggering call returns is still seen.
    private static void awaitListeners(ShadowSensorManager sensors, boolean registered) throws InterruptedException {
        // Keeps waiting while the list's emptiness contradicts the wanted state: wanting
        // registered (true) with an empty list (true) loops, and a non-empty list stops it.
        for (int i = 0; i < 500 && sensors.getListeners().isEmpty() == registered; i++) {
            Thread.sleep(10);
        }
        assertEquals(registered, !sensors.getListeners().isEmpty());
    }

    @Test
    public void showsALoadedPictureOnceReadyAndFollowsTheActivity() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ShadowSensorManager sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SharedRenderData.ready(controller.get());
        VRPictureView view = new VRPictureView(controller.get());
        // Runs the main-looper work that the view posted on construction, which is what leads to
        // the sensor registration awaited next.
        shadowOf(Looper.getMainLooper()).idle();
        awaitListeners(sensors, true);

        final List<String> heard = new ArrayList<>();
        view.setPictureViewPreparedListener(new PanoPictureListener() {
            @Override
            public void onViewPrepared() {
                heard.add("prepared");
            }
        });
        // The renderer is private, so reflection fetches it and the test drives the GL callbacks
        // by hand in place of a GL thread.
        Field field = VRPictureView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        BitmapRenderer renderer = (BitmapRenderer) field.get(view);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1600, 1000);
        assertEquals(List.of("prepared"), heard);

        Bitmap picture = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        view.loadImage(picture, true);
        // Clears the recorded draws so that viewport(1) holds only this frame's draws.
        RecordingGl.reset();
        renderer.onDrawFrame(null);
        assertTrue(RecordingGl.viewport(1).get(0).picture);
        // Passing true to loadImage lets the renderer recycle the bitmap once it has been drawn.
        assertTrue(picture.isRecycled());

        // Pausing must remove every sensor listener, and resuming must bring one back.
        controller.pause();
        awaitListeners(sensors, false);
        controller.resume();
        awaitListeners(sensors, true);
    }
}
