/*
 * Receives gyroscope and accelerometer events on the sensor thread and feeds them to its
 * DisplayHelper. Each event first updates the device rotation code. Its axes are then remapped
 * into owner.angles according to the requested screen orientation. Finally, under the fusion lock,
 * accelerometer readings update the fusion and the screen rotation code, while gyroscope readings
 * stamp lastGyroTime and update the fusion.
 */
package com.zenrevo.wvrplayer.vrplayer.render.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class SensorEventHandler implements SensorEventListener {

    private DisplayHelper owner;

    SensorEventHandler(DisplayHelper owner) {
        this.owner = owner;
    }

    public final void onSensorChanged(SensorEvent event) {
        // Taken on arrival with System.nanoTime, the same clock getHeadView reads, so the
        // prediction interval is measured consistently.
        long l = System.nanoTime();
        owner.updateDeviceRotation(event);
        // remap the sensor axes to the requested screen orientation
        switch ( owner.orientation ) {
            // The cases match the ActivityInfo screen orientations: 0 landscape, 8 reverse
            // landscape, 9 reverse portrait and 1 portrait.
            case 0: {
                owner.angles[0] = -event.values[1];
                owner.angles[1] = event.values[0];
                owner.angles[2] = event.values[2];
                break;
            }
            case 8: {
                owner.angles[0] = event.values[1];
                owner.angles[1] = -event.values[0];
                owner.angles[2] = event.values[2];
                break;
            }
            case 9: {
                owner.angles[1] = -event.values[1];
                owner.angles[0] = -event.values[0];
                owner.angles[2] = event.values[2];
                break;
            }
            case 1: {
                owner.angles[1] = event.values[1];
                owner.angles[0] = event.values[0];
                owner.angles[2] = event.values[2];
                break;
            }
            // Any other orientation, such as unspecified, is treated like landscape.
            default: {
                owner.angles[0] = -event.values[1];
                owner.angles[1] = event.values[0];
                owner.angles[2] = event.values[2];
            }
        }
        // Holding the fusion lock keeps getHeadView from predicting while the fusion and
        // lastGyroTime are half updated.
        synchronized ( owner.fusion ) {
            if ( event.sensor.getType() == 1 ) {
                owner.fusion.updateAccelerometer(owner.angles, event.timestamp);
                // Also takes the owner's lock, so the lock order here is fusion first, then owner.
                owner.updateScreenRotation(owner.angles);
            } else if ( event.sensor.getType() == 4 ) {
                owner.lastGyroTime = l;
                owner.fusion.updateGyroscope(owner.angles, event.timestamp);
            }
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
