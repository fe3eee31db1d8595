/*
 * Tracks head orientation from the device sensors. resume creates a SensorEventHandler and starts
 * a SensorLooperThread, which registers it for the gyroscope and accelerometer; pause unregisters
 * it and quits that thread's looper. The handler feeds remapped readings into the shared
 * SensorFusion under the fusion's lock. getHeadView takes the same lock to read a prediction a
 * little ahead of the latest gyroscope sample. The accelerometer also drives two coarse rotation
 * codes, and the orientation field, refreshed by onConfigurationChanged, picks how the handler
 * remaps axes.
 */
package com.zenrevo.wvrplayer.vrplayer.render.sensor;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Looper;

import com.zenrevo.wvrplayer.vrplayer.utils.ActivityUtil;
import com.zenrevo.wvrplayer.vrplayer.render.sensor.math.SensorFusion;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

public final class DisplayHelper {

    /**
     * Volatile because isTracking reads it without a lock.
     */
    private volatile boolean open = false;
    /**
     * Fixed rotation set once in the constructor and post-multiplied onto every head view.
     */
    private final float[] rotationMatrix = new float[16];
    /**
     * Scratch matrix that receives the fusion's prediction as floats.
     */
    private final float[] gyroMatrix = new float[16];
    /**
     * Doubles as the lock guarding fusion state and lastGyroTime between the sensor thread and
     * getHeadView.
     */
    final SensorFusion fusion = new SensorFusion();
    /**
     * System.nanoTime of the most recent gyroscope event, written by the handler under the fusion
     * lock.
     */
    long lastGyroTime;
    /**
     * Set by the sensor thread under this object's lock; pause quits it so that thread's loop
     * ends.
     */
    Looper looper;
    private int screenRotation = 0;
    private int deviceRotation = 0;
    /**
     * Scratch axes written by the handler after remapping and passed to the fusion.
     */
    final float[] angles = new float[3];
    /**
     * Requested activity orientation; the handler switches on it to choose the axis remapping.
     */
    int orientation = 0;
    final Context context;
    SensorEventListener listener;

    public DisplayHelper(Context context) {
        this.context = context;
        this.orientation = ActivityUtil.contextToActivity( context ).getRequestedOrientation();

        // Euler angles of -90 degrees about x, 0 about y and 0 about z.
        Matrix.setRotateEulerM(this.rotationMatrix, 0, -90.0f, 0.0f, 0.0f);
    }

    public final void onConfigurationChanged() {
        this.orientation = ActivityUtil.contextToActivity( this.context ).getRequestedOrientation();
    }

    public final boolean isTracking() {
        return this.open;
    }

    public final void resume() {
        if ( this.isTracking() ) {
            Logger.log( "Gyroscope Already Open" );
        } else {
            this.fusion.reset();
            // Must come before the thread is built, because SensorLooperThread captures
            // owner.listener in its constructor and later compares against it.
            this.listener = new SensorEventHandler( this );
            Thread thread = new Thread( new SensorLooperThread( this ) );
            thread.start();
            this.open = true;
            Logger.log( "Gyroscope Open" );
        }
    }

    /**
     * Synchronized with the sensor thread's registration: that thread has either registered and
     * set its looper, which is quit here, or it finds its listener gone and ends unregistered.
     */
    public final synchronized void pause() {
        if ( !this.isTracking() ) {
            Logger.log( "Gyroscope Already Close" );
        } else {
            SensorManager sm = (SensorManager) this.context.getSystemService( Context.SENSOR_SERVICE );
            sm.unregisterListener( this.listener );
            // Clearing it makes a sensor thread that has not registered yet see a different
            // listener and return without registering.
            this.listener = null;

            if ( this.looper != null ) {
                // Ends Looper.loop in the sensor thread, so that thread finishes.
                this.looper.quit();
                this.looper = null;
            }

            this.open = false;
            Logger.log( "Gyroscope Close" );
        }
    }

    public final void getHeadView(float[] matrix, int offset) {
        if ( 16 > matrix.length ) {
            throw new IllegalArgumentException( "Not enough space to write the result" );
        } else {
            synchronized ( this.fusion ) {
                // seconds since the last gyroscope sample, looking 1/30 s ahead
                double d = ( System.nanoTime() - this.lastGyroTime ) * 1.0E-9;
                double[] m = this.fusion.predict( d + 0.03333333333333333 );
                for ( int i = 0; i < this.gyroMatrix.length; ++i ) {
                    this.gyroMatrix[i] = (float) m[i];
                }
            }
            // no valid estimate yet: fall back to a fixed matrix
            if ( Float.compare( this.gyroMatrix[0], Float.NaN ) == 0 ) {
                // Fallback is the identity except for elements 6 (-1) and 9 (1), with 5 and 10
                // zeroed.
                float[] rotate = this.gyroMatrix;
                float[] coord = rotate;
                rotate[0] = 1.0f;
                coord[1] = 0.0f;
                coord[2] = 0.0f;
                coord[3] = 0.0f;
                coord[4] = 0.0f;
                coord[5] = 0.0f;
                coord[6] = -1.0f;
                coord[7] = 0.0f;
                coord[8] = 0.0f;
                coord[9] = 1.0f;
                coord[10] = 0.0f;
                coord[11] = 0.0f;
                coord[12] = 0.0f;
                coord[13] = 0.0f;
                coord[14] = 0.0f;
                coord[15] = 1.0f;
            }

            // Writes gyroMatrix times rotationMatrix into matrix, starting at offset.
            android.opengl.Matrix.multiplyMM(matrix, offset, this.gyroMatrix, 0, this.rotationMatrix, 0);
        }
    }

    synchronized void updateDeviceRotation(SensorEvent event) {
        // Type 1 is the accelerometer. The larger of |x| and |y| picks the axis, and ties go to y.
        // For example, x = 9.8 and y = 0.3 gives |y| < |x| and x >= 0, so the code is 0.
        if ( event.sensor.getType() == 1 ) {
            double x = event.values[0];
            double y = event.values[1];
            if ( Math.abs( y ) >= Math.abs( x ) ) {
                if ( y >= 0.0 ) {
                    this.deviceRotation = 2;
                } else {
                    this.deviceRotation = 3;
                }
            } else if ( x >= 0.0 ) {
                this.deviceRotation = 0;
            } else {
                this.deviceRotation = 1;
            }

        }
    }

    /**
     * Same dominant-axis test as updateDeviceRotation, but on the remapped axes and with a
     * different code mapping. For example, x = 0 and y = 9.8 gives 0, while y = -9.8 gives 1.
     */
    synchronized void updateScreenRotation(float[] angles) {
        double x = angles[0];
        double y = angles[1];
        if ( Math.abs( y ) >= Math.abs( x ) ) {
            if ( y >= 0.0 ) {
                this.screenRotation = 0;
            } else {
                this.screenRotation = 1;
            }
        } else if ( x >= 0.0 ) {
            this.screenRotation = 3;
        } else {
            this.screenRotation = 2;
        }

    }

    /**
     * Returns the accelerometer-derived device rotation code, not the requested orientation.
     */
    public final int getOrientation() {
        return this.deviceRotation;
    }

    public final int getScreenRotation() {
        return this.screenRotation;
    }
}
