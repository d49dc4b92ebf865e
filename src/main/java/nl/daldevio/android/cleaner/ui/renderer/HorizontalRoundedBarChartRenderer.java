/*
 * Horizontal counterpart of RoundedBarChartRenderer: it replaces the bar drawing of a horizontal
 * bar chart with a thin line through the vertical centre of each bar, drawn by the shared
 * RoundedBarChartRenderer.drawLine. The width is given in dp and converted to pixels on each
 * setBarWidthDp call; until that call it stays 0. Round caps stay off until setRoundCap(true).
 */
package nl.daldevio.android.cleaner.ui.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * RoundedBarChartRenderer for a horizontal bar chart: each bar is a thin line from left to right.
 */
public class HorizontalRoundedBarChartRenderer extends HorizontalBarChartRenderer {

    private final Context context;
    private float barWidthPx;
    private boolean roundCap;

    public HorizontalRoundedBarChartRenderer(HorizontalBarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler, Context context) {
        super(chart, animator, viewPortHandler);
        this.context = context;
    }

    public void setBarWidthDp(float barWidthDp) {
        // Converts using the screen density, so 4 dp on a density-2 screen gives 8 px.
        barWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barWidthDp, context.getResources().getDisplayMetrics());
    }

    public void setRoundCap(boolean roundCap) {
        this.roundCap = roundCap;
    }

    @Override
    protected void drawBar(Canvas c, RectF bar, Paint paint) {
        // Passing true selects the left-to-right branch; with round caps each end is inset by half
        // the width so that the bar keeps its length.
        RoundedBarChartRenderer.drawLine(c, bar, paint, barWidthPx, roundCap, true);
    }
}
