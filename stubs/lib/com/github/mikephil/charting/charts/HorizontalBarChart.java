// Stand-in for MPAndroidChart (a chart library no registry serves): a plain stand-in with only
// the members the app calls; the charts draw plain bars from the data they are given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;

/**
 * A bar chart turned on its side: x runs bottom to top, the values left to right.
 */
public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BarChartRenderer createRenderer() {
        return new HorizontalBarChartRenderer(this, getAnimator(), getViewPortHandler());
    }

    @Override
    public RectF getBarBounds(float x, float y1, float y2) {
        RectF content = getViewPortHandler().getContentRect();
        return new RectF(content.left + yFraction(Math.min(y1, y2)) * content.width(),
                content.bottom - xFraction(x + BAR_WIDTH / 2) * content.height(),
                content.left + yFraction(Math.max(y1, y2)) * content.width(),
                content.bottom - xFraction(x - BAR_WIDTH / 2) * content.height());
    }
}
