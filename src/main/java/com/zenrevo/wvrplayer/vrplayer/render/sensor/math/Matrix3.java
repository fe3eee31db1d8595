/*
 * A 3x3 matrix of doubles stored row-major in data, so element (row, col) sits at row * 3 + col.
 * It provides setters, a transpose and static products with another matrix or a Vector3. The
 * transpose and both products are written so the destination may be the same object as an input.
 */
package com.zenrevo.wvrplayer.vrplayer.render.sensor.math;

public final class Matrix3 {

    /**
     * Public and mutable, so callers can read or write elements directly.
     */
    public double[] data = new double[9];

    public final void set(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22) {

        this.data[0] = m00;
        this.data[1] = m01;
        this.data[2] = m02;
        this.data[3] = m10;
        this.data[4] = m11;
        this.data[5] = m12;
        this.data[6] = m20;
        this.data[7] = m21;
        this.data[8] = m22;
    }

    public final void copy(Matrix3 m) {
        this.data[0] = (m.data[0]);
        this.data[1] = (m.data[1]);
        this.data[2] = (m.data[2]);
        this.data[3] = (m.data[3]);
        this.data[4] = (m.data[4]);
        this.data[5] = (m.data[5]);
        this.data[6] = (m.data[6]);
        this.data[7] = (m.data[7]);
        this.data[8] = (m.data[8]);
    }

    public final void setZero() {
        // The float literal widens to 0.0 for every element.
        this.data[8] = this.data[7] = this.data[6] = this.data[5] = this.data[4] = this.data[3] = this.data[2] = this.data[1] = this.data[0] = 0.0f;
    }

    public final void setIdentity() {
        this.data[7] = this.data[6] = this.data[5] = this.data[3] = this.data[2] = this.data[1] = 0.0;
        this.data[8] = this.data[4] = this.data[0] = 1.0;
    }

    /**
     * Sets only the diagonal; the off-diagonal elements keep their values, so call setZero or
     * setIdentity first for a pure scale.
     */
    public final void setScale(double value) {
        this.data[8] = value;
        this.data[4] = value;
        this.data[0] = value;
    }

    public final double get(int row, int col) {
        // For example, row 1 and col 2 read index 5. Indices are not range-checked beyond the
        // array bounds.
        return this.data[row * 3 + col];
    }

    public final void setElement(int row, int col, double value) {
        this.data[row * 3 + col] = value;
    }

    /**
     * i is the column index 0 to 2, and x, y and z go to rows 0, 1 and 2.
     */
    public final void setColumn(int i, Vector3 v) {
        this.data[i] = v.x;
        this.data[i + 3] = v.y;
        this.data[i + 6] = v.z;
    }

    /**
     * Saves the three upper elements first because when m is this, writing m.data[1], [2] and [5]
     * overwrites them before they are moved down. With that order an in-place transpose works.
     */
    public final void transposeInto(Matrix3 m) {
        double d01 = this.data[1];
        double d02 = this.data[2];
        double d12 = this.data[5];
        m.data[0] = this.data[0];
        m.data[1] = this.data[3];
        m.data[2] = this.data[6];
        m.data[3] = d01;
        m.data[4] = this.data[4];
        m.data[5] = this.data[7];
        m.data[6] = d02;
        m.data[7] = d12;
        m.data[8] = this.data[8];
    }

    /**
     * All nine products are computed into locals before set, so out may be m1 or m2 without
     * corrupting inputs still being read.
     */
    public static void multiply(Matrix3 m1, Matrix3 m2, Matrix3 out) {
        double m00 = m1.data[0] * m2.data[0] + m1.data[1] * m2.data[3] + m1.data[2] * m2.data[6];
        double m01 = m1.data[0] * m2.data[1] + m1.data[1] * m2.data[4] + m1.data[2] * m2.data[7];
        double m02 = m1.data[0] * m2.data[2] + m1.data[1] * m2.data[5] + m1.data[2] * m2.data[8];

        double m10 = m1.data[3] * m2.data[0] + m1.data[4] * m2.data[3] + m1.data[5] * m2.data[6];
        double m11 = m1.data[3] * m2.data[1] + m1.data[4] * m2.data[4] + m1.data[5] * m2.data[7];
        double m12 = m1.data[3] * m2.data[2] + m1.data[4] * m2.data[5] + m1.data[5] * m2.data[8];

        double m20 = m1.data[6] * m2.data[0] + m1.data[7] * m2.data[3] + m1.data[8] * m2.data[6];
        double m21 = m1.data[6] * m2.data[1] + m1.data[7] * m2.data[4] + m1.data[8] * m2.data[7];
        double m22 = m1.data[6] * m2.data[2] + m1.data[7] * m2.data[5] + m1.data[8] * m2.data[8];

        out.set( m00, m01, m02, m10, m11, m12, m20, m21, m22 );
    }

    /**
     * Computes the product into locals before writing, so out may be the same Vector3 as in. For
     * example, the identity maps (1, 2, 3) to (1, 2, 3).
     */
    public static void multiplyVector(Matrix3 m, Vector3 in, Vector3 out) {
        double x = m.data[0] * in.x + m.data[1] * in.y + m.data[2] * in.z;
        double y = m.data[3] * in.x + m.data[4] * in.y + m.data[5] * in.z;
        double z = m.data[6] * in.x + m.data[7] * in.y + m.data[8] * in.z;

        out.x = x;
        out.y = y;
        out.z = z;
    }
}
