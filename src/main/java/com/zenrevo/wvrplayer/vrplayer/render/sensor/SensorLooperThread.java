/*
 * Runs on its own thread to give the sensor listener a Looper and Handler for event delivery.
 * Under the owner's lock, it checks that the listener captured at construction is still current.
 * It then publishes its looper and registers for the gyroscope and accelerometer at the fastest
 * rate, and loops until pause quits the looper.
 */
package com.zenrevo.wvrplayer.vrplayer.render.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

final class SensorLooperThread implements Runnable {
    private DisplayHelper owner;
    private SensorEventListener listener;
    SensorLooperThread(DisplayHelper owner) {
        this.owner = owner;
        // Captured now so run can detect a pause, which nulls owner.listener, that happened before
        // registration.
        this.listener = owner.listener;
    }

    public final void run() {
        // Must precede new Handler(), which binds to this thread's looper.
        Looper.prepare();
        Handler handler = new Handler();
        SensorManager sensorManager = (SensorManager) owner.context.getSystemService( Context.SENSOR_SERVICE );
        // Type 4 is the gyroscope and type 1 the accelerometer; either may be null on devices
        // without it.
        Sensor sensor = sensorManager.getDefaultSensor( 4);
        Sensor accelerometer = sensorManager.getDefaultSensor( 1);

        // under the owner's lock, which pause takes
        synchronized ( owner ) {
            // A mismatch means pause has already run, so the thread ends without registering or
            // looping.
            if ( owner.listener != listener ) {
                return;
            }
            owner.looper = Looper.myLooper();

            // retry until the listeners are registered; a sensor the device lacks is skipped
            while ( sensor != null && !sensorManager.registerListener( listener, sensor, 0, handler) ) {
                ;
            }

            while ( accelerometer != null && !sensorManager.registerListener( listener, accelerometer, 0, handler) ) {
                ;
            }
        }

        // Blocks delivering sensor events until pause calls quit on this looper.
        Looper.loop();
    }
}
