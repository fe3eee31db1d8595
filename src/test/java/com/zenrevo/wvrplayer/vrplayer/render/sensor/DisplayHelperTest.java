/*
 * Drives DisplayHelper under Robolectric with a shadow sensor manager holding a gyroscope and an
 * accelerometer, feeds it hand-built events, and reads back the head-view matrix and the
 * orientation codes. setUp resumes the helper and tearDown pauses it. Registration and thread ends
 * are polled for up to 2 s instead of checked once, and one test watches the sensor threads to see
 * that pause lets them end.
 */
package com.zenrevo.wvrplayer.vrplayer.render.sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

import com.zenrevo.wvrplayer.vrplayer.external.event.VideoConstantValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DisplayHelperTest {
    private Activity activity;
    private ShadowSensorManager sensors;
    private Sensor gyroscope;
    private Sensor accelerometer;
    private DisplayHelper helper;

    @Before
    public void setUp() throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(gyroscope);
        sensors.addSensor(accelerometer);
        helper = new DisplayHelper(activity);
        helper.resume();
        // Waits until the helper's listener is on the shadow manager, so every test starts with
        // events reaching it.
        awaitListener(helper.listener, true);
    }

    @After
    public void tearDown() {
        helper.pause();
    }

    private void awaitListener(SensorEventListener listener, boolean registered) throws InterruptedException {
        for (int i = 0; i < 200 && sensors.hasListener(listener) != registered; i++) {
            Thread.sleep(10);
        }
        assertEquals(registered, sensors.hasListener(listener));
    }

    private void send(Sensor sensor, long nanos, float x, float y, float z) {
        // The event goes to every listener on the shadow manager. Its timestamp is in nanoseconds,
        // and the gyroscope test uses it to space its samples in time.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(nanos).setValues(new float[] {x, y, z}).build());
    }

    @Test
    public void resumeAndPauseRegisterAndUnregisterTheSensorListener() throws InterruptedException {
        SensorEventListener listener = helper.listener;
        assertTrue(helper.isTracking());

        helper.pause();

        assertFalse(helper.isTracking());
        awaitListener(listener, false);
    }

    private static Set<Thread> sensorThreads() {
        Set<Thread> threads = new HashSet<>();
        // A thread counts as a sensor thread only while some frame of its current stack belongs to
        // SensorLooperThread, so each call gives a snapshot of that moment.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(SensorLooperThread.class.getName())) {
                    threads.add(thread.getKey());
                }
            }
        }
        return threads;
    }

    /** Waits for every sensor thread but the given ones to end, for at most 2 s. */
    private static void awaitSensorThreadsEnded(Set<Thread> others) throws InterruptedException {
        Set<Thread> left = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            left = sensorThreads();
            left.removeAll(others);
            if (left.isEmpty()) {
                break;
            }
        }
        assertEquals(Set.of(), left);
    }

    @Test
    public void pauseEndsTheSensorThreadRightAfterResumeAndWhenNoSensorCanBeRegistered()
            throws InterruptedException {
        // The thread started in setUp is paused and given 100 ms to end. Any sensor threads still
        // found are kept as others, so only threads started below are required to end.
        helper.pause();
        Thread.sleep(100);
        Set<Thread> others = sensorThreads();

        // paused before the sensor thread has its looper
        helper.resume();
        helper.pause();
        awaitSensorThreadsEnded(others);

        // a device with neither a gyroscope nor an accelerometer
        sensors.removeSensor(gyroscope);
        sensors.removeSensor(accelerometer);
        // With both sensors gone and registration forced to fail, the loop waits for helper.looper
        // to be set. This way the pause comes after the thread has its looper, not before it as in
        // the first case.
        sensors.setForceListenersToFail(true);
        try {
            helper.resume();
            for (int i = 0; i < 200 && helper.looper == null; i++) {
                Thread.sleep(10);
            }
            helper.pause();
            awaitSensorThreadsEnded(others);
        } finally {
            sensors.setForceListenersToFail(false);
        }
    }

    @Test
    public void gyroscopeRatesTurnTheHeadAboutTheScreenAxisByRateTimesTime() {
        float[] before = new float[16];
        helper.getHeadView(before, 0);

        // a quarter turn a second about the device's x axis, which is the screen's y axis when the
        // activity is landscape
        long start = 1_000_000_000L;
        // Eleven samples 100 ms apart at π/2 rad/s, then a zero-rate sample 100 ms after the last.
        // The expected quarter turn fits when each sample's rate is multiplied by the time since
        // the previous sample: ten 100 ms steps at π/2 rad/s give π/2 rad, the first sample only
        // marks the time, and the zero sample adds nothing.
        for (int i = 0; i <= 10; i++) {
            send(gyroscope, start + i * 100_000_000L, (float) (Math.PI / 2), 0, 0);
        }
        send(gyroscope, start + 1_100_000_000L, 0, 0, 0);
        float[] after = new float[16];
        helper.getHeadView(after, 0);

        float[] inverse = new float[16];
        float[] turn = new float[16];
        float[] expected = new float[16];
        // The transpose serves as the inverse, which holds when the head view is a pure rotation.
        // after × before⁻¹ then leaves only the turn made by the samples.
        Matrix.transposeM(inverse, 0, before, 0);
        Matrix.multiplyMM(turn, 0, after, 0, inverse, 0);
        Matrix.setRotateM(expected, 0, -90, 0, 1, 0);
        assertArrayEquals(expected, turn, 1e-3f);
    }

    @Test
    public void accelerometerSetsTheDeviceOrientationAndTheScreenOrientationTheDragReads() {
        // Gravity along the device's +x reads as landscape left, and along -y as portrait upside
        // down. While the activity is landscape, getScreenRotation gives the same code as
        // getOrientation.
        send(accelerometer, 1, 9.8f, 0, 0);
        assertEquals(VideoConstantValue.ORIENTATION_LANDSCAPE_LEFT, helper.getOrientation());
        assertEquals(VideoConstantValue.ORIENTATION_LANDSCAPE_LEFT, helper.getScreenRotation());

        send(accelerometer, 2, 0, -9.8f, 0);
        assertEquals(VideoConstantValue.ORIENTATION_PORTRAIT_UPSIDEDOWN, helper.getOrientation());
        assertEquals(VideoConstantValue.ORIENTATION_PORTRAIT_UPSIDEDOWN, helper.getScreenRotation());

        // in a portrait activity the screen axes are the device's: upright is the screen's own way
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The helper is told of the change by this direct call. For the upright sample that
        // follows, getOrientation gives portrait while getScreenRotation gives landscape left.
        helper.onConfigurationChanged();
        send(accelerometer, 3, 0, 9.8f, 0);
        assertEquals(VideoConstantValue.ORIENTATION_PORTRAIT, helper.getOrientation());
        assertEquals(VideoConstantValue.ORIENTATION_LANDSCAPE_LEFT, helper.getScreenRotation());
    }

    @Test
    public void gravityPullsTheTiltSoThatTheWorldsUpIsTheScreensUp() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        helper.onConfigurationChanged();
        float[] head = new float[16];
        float[] up = new float[4];

        // upright: the first sample sets the tilt at once
        send(accelerometer, 1_000_000_000L, 0, 9.8f, 0);
        helper.getHeadView(head, 0);
        // w is 0, so the multiply only turns the up direction, with no translation. Upright, the
        // world's up stays the screen's up.
        Matrix.multiplyMV(up, 0, head, 0, new float[] {0, 1, 0, 0}, 0);
        assertArrayEquals(new float[] {0, 1, 0, 0}, up, 1e-3f);

        // lying on its back: later samples pull the tilt over time, not at once
        send(accelerometer, 1_100_000_000L, 0, 0, 9.8f);
        helper.getHeadView(head, 0);
        Matrix.multiplyMV(up, 0, head, 0, new float[] {0, 1, 0, 0}, 0);
        // One sample 100 ms later has only begun to turn the up vector: y is still above 0.5 and z
        // above 0.1.
        assertTrue(up[1] > 0.5f && up[2] > 0.1f);
        // 58 more samples, the last 5.9 s after the first, are enough for the tilt to settle, so
        // up ends at (0, 0, 1) within 1e-3.
        for (int i = 2; i < 60; i++) {
            send(accelerometer, 1_000_000_000L + i * 100_000_000L, 0, 0, 9.8f);
        }
        helper.getHeadView(head, 0);
        Matrix.multiplyMV(up, 0, head, 0, new float[] {0, 1, 0, 0}, 0);
        assertArrayEquals(new float[] {0, 0, 1, 0}, up, 1e-3f);
    }
}
