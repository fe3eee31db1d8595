package com.zenrevo.wvrplayer.vrplayer.render.sensor.math;

/**
 * A 3-vector of doubles, used with Matrix3.
 */
public final class Vector3 {

    public double x;
    public double y;
    public double z;

    public final void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public final void scale(double s) {
        x *= s;
        y *= s;
        z *= s;
    }

    public static double dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /**
     * out = a x b. The results are buffered in locals, so out may be a or b.
     */
    public static void cross(Vector3 a, Vector3 b, Vector3 out) {
        out.set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }
}
