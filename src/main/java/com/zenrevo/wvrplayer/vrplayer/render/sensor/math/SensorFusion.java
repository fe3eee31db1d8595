package com.zenrevo.wvrplayer.vrplayer.render.sensor.math;

/**
 * Fuses the gyroscope and the accelerometer into the head's rotation. Gyroscope rates (rad/s) turn
 * the estimate; the accelerometer's gravity pulls its tilt back towards the measured one, all at
 * once on the first sample and then over TILT_SECONDS. Values are in the screen's axes, as the
 * sensor listener remaps them; timestamps are in nanoseconds. Not thread-safe: callers lock.
 */
public final class SensorFusion {
    private static final double NANOS = 1.0E-9;
    /** Time constant of the accelerometer's pull on the tilt, in seconds. */
    private static final double TILT_SECONDS = 0.5;

    /** Rotation from the world (z up) to the device's axes. */
    private final Matrix3 rotation = new Matrix3();
    private final Vector3 rate = new Vector3();
    private long gyroTime;
    private long accelTime;
    private boolean gyroSeen;
    private boolean tiltSeen;

    private final Matrix3 turn = new Matrix3();
    private final Matrix3 predicted = new Matrix3();
    private final Vector3 axis = new Vector3();
    private final Vector3 up = new Vector3();
    private final Vector3 gravity = new Vector3();

    public SensorFusion() {
        reset();
    }

    public final void reset() {
        rotation.setIdentity();
        rate.set(0, 0, 0);
        gyroSeen = false;
        tiltSeen = false;
    }

    /**
     * Turns the estimate by this sample's rate over the time since the previous gyroscope sample.
     */
    public final void updateGyroscope(float[] values, long timestamp) {
        rate.set(values[0], values[1], values[2]);
        if (gyroSeen) {
            rotate(rotation, rate, -(timestamp - gyroTime) * NANOS, rotation);
        }
        gyroTime = timestamp;
        gyroSeen = true;
    }

    /**
     * Turns the estimate so that its up direction moves towards the measured gravity.
     */
    public final void updateAccelerometer(float[] values, long timestamp) {
        gravity.set(values[0], values[1], values[2]);
        double length = gravity.length();
        if (length == 0) {
            return;
        }
        gravity.scale(1 / length);
        // the world's up axis, seen from the device: the third column of the rotation
        up.set(rotation.get(0, 2), rotation.get(1, 2), rotation.get(2, 2));
        Vector3.cross(up, gravity, axis);
        double sin = axis.length();
        double angle = Math.atan2(sin, Vector3.dot(up, gravity));
        if (sin < 1.0E-9) {
            if (angle < 1.0E-9) {
                tiltSeen = true;
                accelTime = timestamp;
                return;
            }
            // upside down: any axis across the up direction turns it over
            axis.set(up.z, 0, -up.x);
            if (axis.length() < 1.0E-9) {
                axis.set(1, 0, 0);
            }
            sin = axis.length();
        }
        double share = 1;
        if (tiltSeen) {
            double seconds = Math.max(0, (timestamp - accelTime) * NANOS);
            share = seconds / (TILT_SECONDS + seconds);
        }
        axis.scale(1 / sin);
        rotate(rotation, axis, angle * share, rotation);
        tiltSeen = true;
        accelTime = timestamp;
    }

    /**
     * The head's rotation seconds ahead of the last gyroscope sample, turning on at its rate, as a
     * 4x4 column-major GL matrix from world to head.
     */
    public final double[] predict(double seconds) {
        rotate(rotation, rate, -seconds, predicted);
        double[] m = new double[16];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m[col * 4 + row] = predicted.get(row, col);
            }
        }
        m[15] = 1;
        return m;
    }

    /**
     * out = R(v * scale) * m, where R(w) turns by |w| radians about w (Rodrigues' formula). out may
     * be m.
     */
    private void rotate(Matrix3 m, Vector3 v, double scale, Matrix3 out) {
        double angle = v.length() * scale;
        if (angle == 0) {
            out.copy(m);
            return;
        }
        double k = scale / angle;
        double x = v.x * k;
        double y = v.y * k;
        double z = v.z * k;
        double s = Math.sin(angle);
        double c = 1 - Math.cos(angle);
        turn.set(1 - c * (y * y + z * z), c * x * y - s * z, c * x * z + s * y,
                c * x * y + s * z, 1 - c * (x * x + z * z), c * y * z - s * x,
                c * x * z - s * y, c * y * z + s * x, 1 - c * (x * x + y * y));
        Matrix3.multiply(turn, m, out);
    }
}
