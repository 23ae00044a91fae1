/*
 * Stand-in for the xinlan image edit library, which no registry serves: a 3x3 matrix of nine
 * values in rows (the order of android.graphics.Matrix.getValues) and its inverse.
 */
package com.xinlan.imageeditlibrary.editimage.utils;

public class Matrix3 {
    private final float[] v;

    public Matrix3(float[] values) {
        v = values.clone();
    }

    public float[] getValues() {
        return v.clone();
    }

    /** The inverse by cofactors; a singular matrix has none (IllegalStateException). */
    public Matrix3 inverseMatrix() {
        float[] c = {
                v[4] * v[8] - v[5] * v[7], v[2] * v[7] - v[1] * v[8], v[1] * v[5] - v[2] * v[4],
                v[5] * v[6] - v[3] * v[8], v[0] * v[8] - v[2] * v[6], v[2] * v[3] - v[0] * v[5],
                v[3] * v[7] - v[4] * v[6], v[1] * v[6] - v[0] * v[7], v[0] * v[4] - v[1] * v[3]};
        float det = v[0] * c[0] + v[1] * c[3] + v[2] * c[6];
        if (det == 0) {
            throw new IllegalStateException("singular matrix");
        }
        for (int i = 0; i < 9; i++) {
            c[i] /= det;
        }
        return new Matrix3(c);
    }
}
