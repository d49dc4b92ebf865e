// Stand-in for MPAndroidChart (a chart library no registry serves): a plain stand-in with only
// the members the app calls; the charts draw plain bars from the data they are given.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/**
 * The data sets a bar chart shows, and the range of their positions and totals. The stand-in
 * draws no value texts, so setDrawValues changes nothing.
 */
public class BarData {

    private final List<BarDataSet> dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public void setDrawValues(boolean enabled) {
    }

    /**
     * The smallest (min) or largest position or total over all bars, or 0 without bars.
     */
    public float getXMin() {
        return extreme(true, true);
    }

    public float getXMax() {
        return extreme(true, false);
    }

    public float getYMin() {
        return extreme(false, true);
    }

    public float getYMax() {
        return extreme(false, false);
    }

    private float extreme(boolean x, boolean min) {
        Float result = null;
        for (BarDataSet set : dataSets) {
            for (BarEntry entry : set.getValues()) {
                float value = x ? entry.getX() : entry.getY();
                if (result == null || (min ? value < result : value > result)) {
                    result = value;
                }
            }
        }
        return result != null ? result : 0f;
    }
}
