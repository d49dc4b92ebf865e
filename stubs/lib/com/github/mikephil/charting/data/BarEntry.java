// Stand-in for MPAndroidChart (a chart library no registry serves): a plain stand-in with only
// the members the app calls; the charts draw plain bars from the data they are given.
package com.github.mikephil.charting.data;

/**
 * One bar at position x: a single value, or a stack of values drawn one on top of the other.
 */
public class BarEntry {

    private final float x;
    private final float[] yVals;

    public BarEntry(float x, float y) {
        this(x, new float[]{y});
    }

    public BarEntry(float x, float[] vals) {
        this.x = x;
        this.yVals = vals;
    }

    public float getX() {
        return x;
    }

    /**
     * The stack's values, bottom first; a single value is a stack of one.
     */
    public float[] getYVals() {
        return yVals;
    }

    /**
     * The bar's total: the sum of its stack.
     */
    public float getY() {
        float sum = 0;
        for (float value : yVals) {
            sum += value;
        }
        return sum;
    }
}
