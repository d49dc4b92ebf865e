// Stand-in for MPAndroidChart (a chart library no registry serves): a plain stand-in with only
// the members the app calls; the charts draw plain bars from the data they are given.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The area of the chart view the bars are drawn in: the view's size less the offsets on each
 * side.
 */
public class ViewPortHandler {

    private float width;
    private float height;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;

    public void setChartDimens(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public RectF getContentRect() {
        return new RectF(offsetLeft, offsetTop, width - offsetRight, height - offsetBottom);
    }
}
