package nl.daldevio.android.cleaner.ui.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each bar as a thin line of a fixed width along the bar's middle, with rounded ends when
 * round caps are on.
 */
public class RoundedBarChartRenderer extends BarChartRenderer {

    private final Context context;
    private float barWidthPx;
    private boolean roundCap;

    public RoundedBarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler, Context context) {
        super(chart, animator, viewPortHandler);
        this.context = context;
    }

    public void setBarWidthDp(float barWidthDp) {
        barWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barWidthDp, context.getResources().getDisplayMetrics());
    }

    public void setRoundCap(boolean roundCap) {
        this.roundCap = roundCap;
    }

    @Override
    protected void drawBar(Canvas c, RectF bar, Paint paint) {
        drawLine(c, bar, paint, barWidthPx, roundCap, false);
    }

    /**
     * Draws the bar as a line through its middle, lengthwise: bottom to top, or left to right
     * when horizontal. A round cap sticks out half the width past a line's end, so the line is
     * shortened by that much and the bar keeps its length; an empty bar draws nothing.
     */
    static void drawLine(Canvas c, RectF bar, Paint paint, float width, boolean roundCap, boolean horizontal) {
        float length = horizontal ? bar.width() : bar.height();
        if (length <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        float inset = roundCap ? Math.min(width, length) / 2 : 0;
        if (horizontal) {
            c.drawLine(bar.left + inset, bar.centerY(), bar.right - inset, bar.centerY(), paint);
        } else {
            c.drawLine(bar.centerX(), bar.bottom - inset, bar.centerX(), bar.top + inset, paint);
        }
    }
}
