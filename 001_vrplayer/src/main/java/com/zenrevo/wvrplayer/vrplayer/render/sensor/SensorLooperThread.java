package com.zenrevo.wvrplayer.vrplayer.render.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

final class SensorLooperThread implements Runnable {
    private DisplayHelper owner;
    SensorLooperThread(DisplayHelper owner) {
        this.owner = owner;
    }

    public final void run() {
        // Must come before the no-argument Handler, which binds to this thread's looper, so sensor
        // callbacks run on this thread.
        Looper.prepare();
        owner.looper = Looper.myLooper();
        Handler handler = new Handler();
        SensorManager sensorManager = (SensorManager) owner.context.getSystemService( Context.SENSOR_SERVICE );
        Sensor sensor = sensorManager.getDefaultSensor( 4);
        Sensor accelerometer = sensorManager.getDefaultSensor( 1);

        // retry until the listeners are registered
        while ( !sensorManager.registerListener( owner.listener, sensor, 0, handler) ) {
            ;
        }

        while ( !sensorManager.registerListener( owner.listener, accelerometer, 0, handler) ) {
            ;
        }

        // Blocks until close() quits the looper.
        Looper.loop();
    }
}
