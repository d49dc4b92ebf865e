// Stand-in for MPAndroidChart (a chart library no registry serves): a plain stand-in with only
// the members the app calls; the charts draw plain bars from the data they are given.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a bar chart's data: each value of a bar's stack as a filled rectangle in its colour,
 * stacked from zero (negative values downwards), grown by the animator's phase. Subclasses change
 * how one part of a bar is drawn through drawBar.
 */
public class BarChartRenderer {

    protected final BarChart mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    public void drawData(Canvas c) {
        float phase = mAnimator.getPhaseY();
        for (BarDataSet set : mChart.getData().getDataSets()) {
            for (BarEntry entry : set.getValues()) {
                float positive = 0;
                float negative = 0;
                float[] values = entry.getYVals();
                for (int i = 0; i < values.length; i++) {
                    float value = values[i] * phase;
                    float from = value >= 0 ? positive : negative;
                    if (value >= 0) {
                        positive += value;
                    } else {
                        negative += value;
                    }
                    mRenderPaint.setColor(set.getColor(i));
                    drawBar(c, mChart.getBarBounds(entry.getX(), from, from + value), mRenderPaint);
                }
            }
        }
    }

    /**
     * Draws one part of a bar, bar being its pixels.
     */
    protected void drawBar(Canvas c, RectF bar, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        c.drawRect(bar, paint);
    }
}
