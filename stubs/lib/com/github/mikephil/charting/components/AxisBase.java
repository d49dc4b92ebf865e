// Stand-in for MPAndroidChart (a chart library no registry serves): a plain stand-in with only
// the members the app calls; the charts draw plain bars from the data they are given.
package com.github.mikephil.charting.components;

/**
 * An axis: its range, fixed by setAxisMinimum/setAxisMaximum or else taken from the data. The
 * stand-in draws no labels or grid lines, so their settings change nothing.
 */
public class AxisBase extends ComponentBase {

    private Float axisMinimum;
    private Float axisMaximum;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /**
     * The fixed minimum, or dataMinimum when none was set.
     */
    public float getAxisMinimum(float dataMinimum) {
        return axisMinimum != null ? axisMinimum : dataMinimum;
    }

    public float getAxisMaximum(float dataMaximum) {
        return axisMaximum != null ? axisMaximum : dataMaximum;
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setTextSize(float size) {
    }
}
