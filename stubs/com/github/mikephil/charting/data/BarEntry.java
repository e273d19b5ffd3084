// Stand-in for MPAndroidChart's BarEntry: one stacked bar.
package com.github.mikephil.charting.data;

/**
 * A bar at position x made of stacked values, drawn bottom to top in array order. Its y is the
 * sum of the values.
 */
public class BarEntry extends Entry {

    private final float[] yVals;

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals));
        this.yVals = yVals == null ? new float[0] : yVals.clone();
    }

    /**
     * The stack values, in the order given.
     */
    public float[] getYVals() {
        return yVals.clone();
    }

    private static float sum(float[] values) {
        float total = 0f;
        if (values != null) {
            for (float value : values) {
                total += value;
            }
        }
        return total;
    }
}
