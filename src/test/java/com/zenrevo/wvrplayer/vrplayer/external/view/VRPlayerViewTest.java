/*
 * Drives a player view on a live activity, with shadowed gyroscope and accelerometer sensors and
 * recorded GL calls. A horizontal drag in monocular mode is checked to turn the drawn matrix by a
 * fixed angle, to be ignored with both eyes, and to be undone by the player's orientation reset.
 * The activity's pause and resume are checked to stop and restart both the head tracking and the
 * player. An accelerometer reading is checked to map to a different screen rotation once the
 * activity turns to portrait, while the device orientation stays portrait.
 */
package com.zenrevo.wvrplayer.vrplayer.external.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zenrevo.wvrplayer.vrplayer.external.VRMediaPlayer;
import com.zenrevo.wvrplayer.vrplayer.external.event.VideoConstantValue;
import com.zenrevo.wvrplayer.vrplayer.render.RecordingGl;
import com.zenrevo.wvrplayer.vrplayer.render.SharedRenderData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGl.class, RecordingGl.Gles10.class})
public class VRPlayerViewTest {
    // Built fresh for each test in setUp, so state never carries from one test to the next.
    private ActivityController<Activity> controller;
    private ShadowSensorManager sensors;
    // Kept so the tests can send their own gravity readings to the view's listener.
    private Sensor accelerometer;
    private VRPlayerView view;

    @Before
    public void setUp() throws InterruptedException {
        controller = Robolectric.buildActivity(Activity.class).setup();
        sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        sensors.addSensor(accelerometer);
        // The shared render data has to be ready before the view is built.
        SharedRenderData.ready(controller.get());
        view = new VRPlayerView(controller.get());
        // the lifecycle fragment joins the resumed activity and starts the head tracking
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits up to about five seconds, in 10 ms steps, for a sensor listener, because sending an
    // event before one exists would reach nobody.
    private void awaitSensorListener() throws InterruptedException {
        for (int i = 0; i < 500 && sensors.getListeners().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertFalse(sensors.getListeners().isEmpty());
    }

    // Renders one frame by hand and returns the first matrix uploaded for the first draw after the
    // first viewport, the matrix that the drag tests compare.
    private float[] drawnMatrix() {
        RecordingGl.reset();
        view.renderer.onDrawFrame(null);
        return RecordingGl.viewport(1).get(0).matrices.get(0);
    }

    // Sends down, a move at the start point, a move to the end point and up, all at y = 50 and the
    // same time, so the drag is purely horizontal and spans to minus from pixels.
    private void drag(float from, float to) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, from, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 50, 0));
    }

    @Test
    public void aDragTurnsTheViewInMonocularModeOnlyUntilTheOrientationIsReset() throws InterruptedException {
        // setUp's looper run already started the tracking.
        assertTrue(view.displayHelper.isTracking());
        awaitSensorListener();
        // held upright in landscape
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1).setValues(new float[] {9.8f, 0, 0}).build());
        // Binding the view to a player is needed for orientationReset to reach it.
        VRMediaPlayer player = new VRMediaPlayer(controller.get());
        player.setPlayerView(view);
        view.renderer.onSurfaceCreated(null, null);
        // A 2000 by 1000 surface makes the screen landscape, matching the gravity reading sent
        // above.
        view.renderer.onSurfaceChanged(null, 2000, 1000);
        view.setMonocular(true);
        // The reset gives a fixed starting orientation, so before is the baseline that the drag
        // and the later reset are measured against.
        player.orientationReset();
        float[] before = drawnMatrix();

        // 30 pixels across a landscape screen turn the view 2.5 degrees about the up axis
        drag(100, 130);
        // At 30 pixels for 2.5 degrees, the drag works out to 12 pixels per degree.
        float[] after = drawnMatrix();
        float[] look = new float[16];
        float[] undoLook = new float[16];
        float[] expected = new float[16];
        float[] scratch = new float[16];
        // The expected matrix takes the look-at step off before, turns by -2.5 degrees about the y
        // axis, and puts the look-at back, so the drag's rotation sits between the camera and the
        // rest of the transform.
        Matrix.setLookAtM(look, 0, 0, 0, 0.01f, 0, 0, 0, 0, 1, 0);
        Matrix.invertM(undoLook, 0, look, 0);
        Matrix.multiplyMM(scratch, 0, before, 0, undoLook, 0);
        Matrix.rotateM(scratch, 0, -2.5f, 0, 1, 0);
        Matrix.multiplyMM(expected, 0, scratch, 0, look, 0);
        // The looser 1e-4 tolerance allows for the float error that the inverse and three products
        // build up.
        assertArrayEquals(expected, after, 1e-4f);

        // both eyes ignore the drag
        view.setMonocular(false);
        drag(100, 160);
        view.setMonocular(true);
        // The tight tolerance shows that the stereo drag left the monocular matrix exactly as it
        // was.
        assertArrayEquals(after, drawnMatrix(), 1e-6f);

        // the player's orientation reset takes the drag back
        player.orientationReset();
        // The reset drops the earlier 30-pixel turn, bringing back the baseline.
        assertArrayEquals(before, drawnMatrix(), 1e-5f);
        // Releasing the player keeps it from leaking into the next test.
        player.releasePlayer();
    }

    @Test
    public void theActivitysLifecycleStopsAndStartsTheTrackingAndThePlayer() throws InterruptedException {
        VRMediaPlayer player = new VRMediaPlayer(controller.get());
        player.setPlayerView(view);
        assertTrue(view.displayHelper.isTracking());

        // A single pause has to both stop the tracking and pause the player, and resume has to
        // undo both.
        controller.pause();
        assertFalse(view.displayHelper.isTracking());
        assertTrue(player.isPaused());
        controller.resume();
        assertTrue(view.displayHelper.isTracking());
        assertFalse(player.isPaused());
        // Resuming registers the listener anew, so the test waits for it before sending readings.
        awaitSensorListener();

        // a turn of the activity to portrait makes the upright phone the screen's own way up
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1).setValues(new float[] {0, 9.8f, 0}).build());
        assertEquals(VideoConstantValue.ORIENTATION_PORTRAIT, view.displayHelper.getScreenRotation());
        controller.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Delivers the configuration change by hand after the portrait request; the next reading,
        // with timestamp 2, is then judged against the new screen way up.
        controller.get().onConfigurationChanged(new Configuration());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(2).setValues(new float[] {0, 9.8f, 0}).build());
        // The same upright reading now maps to a landscape-left screen rotation, while the device
        // orientation still reports portrait.
        assertEquals(VideoConstantValue.ORIENTATION_LANDSCAPE_LEFT, view.displayHelper.getScreenRotation());
        assertEquals(VideoConstantValue.ORIENTATION_PORTRAIT, view.getDeviceOrientation());
        player.releasePlayer();
    }
}
