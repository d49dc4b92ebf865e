// Stand-in for MPAndroidChart (a chart library no registry serves): a plain stand-in with only
// the members the app calls; the charts draw plain bars from the data they are given.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A view with vertical bars: x runs left to right, the values bottom to top on the left axis's
 * range. Its renderer draws the bars; the stand-in draws no axes, grid, legend, description,
 * shadows or value texts, and takes no touch, so the settings for those change nothing.
 */
public class BarChart extends View {

    /**
     * Share of one step along the x axis that a bar takes.
     */
    protected static final float BAR_WIDTH = 0.85f;

    private final ChartAnimator animator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    });
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final float[] viewPortOffsets = new float[4];
    private final float[] extraOffsets = new float[4];
    private BarChartRenderer renderer;
    private BarData data;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = createRenderer();
    }

    protected BarChartRenderer createRenderer() {
        return new BarChartRenderer(this, animator, viewPortHandler);
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setRenderer(BarChartRenderer renderer) {
        this.renderer = renderer;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void animateY(int durationMillis) {
        animator.animateY(durationMillis);
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        set(viewPortOffsets, left, top, right, bottom);
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        set(extraOffsets, left, top, right, bottom);
    }

    private void set(float[] offsets, float left, float top, float right, float bottom) {
        offsets[0] = left;
        offsets[1] = top;
        offsets[2] = right;
        offsets[3] = bottom;
        viewPortHandler.setOffsets(viewPortOffsets[0] + extraOffsets[0], viewPortOffsets[1] + extraOffsets[1],
                viewPortOffsets[2] + extraOffsets[2], viewPortOffsets[3] + extraOffsets[3]);
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null && renderer != null) {
            renderer.drawData(canvas);
        }
    }

    /**
     * The pixels of the part of the bar at x that spans the values y1 to y2.
     */
    public RectF getBarBounds(float x, float y1, float y2) {
        RectF content = viewPortHandler.getContentRect();
        return new RectF(content.left + xFraction(x - BAR_WIDTH / 2) * content.width(),
                content.bottom - yFraction(Math.max(y1, y2)) * content.height(),
                content.left + xFraction(x + BAR_WIDTH / 2) * content.width(),
                content.bottom - yFraction(Math.min(y1, y2)) * content.height());
    }

    /**
     * How far x lies along the x axis's range, 0 at its minimum and 1 at its maximum. Without a
     * fixed range, the axis spans the bars' positions and half a bar on either side.
     */
    protected float xFraction(float x) {
        float min = xAxis.getAxisMinimum(data.getXMin() - BAR_WIDTH / 2);
        float max = xAxis.getAxisMaximum(data.getXMax() + BAR_WIDTH / 2);
        return fraction(x, min, max);
    }

    /**
     * How far the value y lies along the left axis's range.
     */
    protected float yFraction(float y) {
        float range = data.getYMax() - data.getYMin();
        float min = axisLeft.getAxisMinimum(data.getYMin() - range * axisLeft.getSpaceBottom() / 100f);
        float max = axisLeft.getAxisMaximum(data.getYMax() + range * axisLeft.getSpaceTop() / 100f);
        return fraction(y, min, max);
    }

    private static float fraction(float value, float min, float max) {
        return max > min ? (value - min) / (max - min) : 0f;
    }
}
