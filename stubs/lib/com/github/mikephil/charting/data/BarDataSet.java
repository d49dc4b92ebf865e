// Stand-in for MPAndroidChart (a chart library no registry serves): a plain stand-in with only
// the members the app calls; the charts draw plain bars from the data they are given.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * Bars and their colours: the n-th value of a stack takes the n-th colour, and the
 * colours repeat when a stack has more values than there are colours.
 */
public class BarDataSet {

    private final List<BarEntry> values;
    private int[] colors = new int[]{0xFF8CEAFF};

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.values = yVals;
    }

    public List<BarEntry> getValues() {
        return values;
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    /**
     * @param colors colour resource ids, resolved with the context
     */
    public void setColors(int[] colors, Context c) {
        this.colors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            this.colors[i] = ContextCompat.getColor(c, colors[i]);
        }
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
