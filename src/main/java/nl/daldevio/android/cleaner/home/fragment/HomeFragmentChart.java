/*
 * Chart page for the home pager that draws two bar charts: one horizontal bar stacked from three
 * values for today, and seven vertical bars for the week. Both charts lose their axes, legend,
 * description, touch handling and padding, and they use rounded-bar renderers, so the bars alone
 * fill the views. The values are random whole numbers from 0 to 99, drawn each time setCharts
 * runs, which happens in onCreateView and again on every animateCharts call. HomeFragment calls
 * animateCharts while its pager scrolls on this page.
 */
package nl.daldevio.android.cleaner.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.ui.renderer.HorizontalRoundedBarChartRenderer;
import nl.daldevio.android.cleaner.ui.renderer.RoundedBarChartRenderer;

public class HomeFragmentChart extends Fragment {
    private static final String TAG = "HomeFragmentChart";
    private HorizontalBarChart todayChart;
    private BarChart weekChart;
    /**
     * Set in onAttach and used by the renderers and for color lookup; onCreateView runs after
     * onAttach, so it is set before the charts are built.
     */
    private Context mContext;
    /**
     * Guards animateChartsOnce; it belongs to the fragment instance and is never reset.
     */
    private boolean chartsAnimatedOnce = false;

    /**
     * Passed to both rounded renderers, which also get round caps.
     */
    private float barWidthDp = 3;

    /**
     * These are color resource ids, not color values; setColors resolves them through the context,
     * and their order matches the away, home and manual segments of today's bar.
     */
    private int[] colors = new int[]{R.color.awayGradientGreen, R.color.homeGradientRed, R.color.daldeVioDarkPurple};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_chart, container, false);
        todayChart = (HorizontalBarChart) rootView.findViewById(R.id.homeTodayChart);
        weekChart = (BarChart) rootView.findViewById(R.id.homeWeekChart);
        // Fills the charts as soon as the views exist, before any animation call.
        setCharts();
        return rootView;
    }

    private void setCharts() {
        setTodayChart(todayChart);
        setWeekChart(weekChart);
    }

    private void setTodayChart(HorizontalBarChart todayChart) {
        HorizontalRoundedBarChartRenderer roundedRenderer = new HorizontalRoundedBarChartRenderer(todayChart, todayChart.getAnimator(), todayChart.getViewPortHandler(), mContext);
        roundedRenderer.setBarWidthDp(barWidthDp);
        roundedRenderer.setRoundCap(true);
        todayChart.setRenderer(roundedRenderer);

        todayChart.getDescription().setEnabled(false);
        todayChart.setDrawGridBackground(false);
        // Touch, drag, scale and zoom are all off, so the chart only displays data.
        todayChart.setTouchEnabled(false);
        todayChart.setDragEnabled(false);
        todayChart.setScaleEnabled(false);
        todayChart.setPinchZoom(false);
        todayChart.setDrawBarShadow(false);
        todayChart.setDrawValueAboveBar(false);
        todayChart.setHighlightFullBarEnabled(false);
        YAxis leftAxis = todayChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextSize(0f);
        leftAxis.setSpaceTop(0f);
        leftAxis.setSpaceBottom(0f);

        YAxis rightAxis = todayChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setTextSize(0f);
        rightAxis.setDrawLabels(false);
        rightAxis.setSpaceTop(0f);
        rightAxis.setSpaceBottom(0f);

        XAxis xLabels = todayChart.getXAxis();
        // An x range one unit wide, centered on the single entry at x = 0, leaves half a unit on
        // each side of the bar.
        xLabels.setAxisMinimum(-0.5f);
        xLabels.setAxisMaximum(0.5f);
        xLabels.setDrawLabels(false);
        xLabels.setEnabled(false);

        Legend l = todayChart.getLegend();
        l.setEnabled(false);

        List<BarEntry> dayCleaningHours = new ArrayList<>();

        Random random = new Random();
        // Each segment is a random whole number from 0 to 99 stored as a float, so the stacked
        // total ranges from 0 to 297.
        float away = random.nextInt(100);
        float home = random.nextInt(100);
        float manual = random.nextInt(100);

        // One stacked entry whose three values become three segments, colored in the order of the
        // colors array.
        dayCleaningHours.add(new BarEntry(0, new float[]{away, home, manual}));

        BarDataSet set1 = new BarDataSet(dayCleaningHours, "Today");

        set1.setColors(colors, mContext);

        BarData data = new BarData(set1);
        data.setDrawValues(false);

        todayChart.setData(data);

        // Zero viewport and extra offsets let the bars reach the view edges, since no axes or
        // labels need room.
        todayChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        todayChart.setExtraOffsets(0f, 0f, 0f, 0f);
        todayChart.invalidate();
    }

    private void setWeekChart(BarChart barChart) {
        RoundedBarChartRenderer roundedRenderer = new RoundedBarChartRenderer(barChart, barChart.getAnimator(), barChart.getViewPortHandler(), mContext);
        roundedRenderer.setBarWidthDp(barWidthDp);
        roundedRenderer.setRoundCap(true);
        barChart.setRenderer(roundedRenderer);

        barChart.getDescription().setEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setTouchEnabled(false);
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setHighlightFullBarEnabled(false);
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextSize(0f);
        leftAxis.setSpaceTop(0f);
        leftAxis.setSpaceBottom(0f);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setTextSize(0f);
        rightAxis.setDrawLabels(false);
        rightAxis.setSpaceTop(0f);
        rightAxis.setSpaceBottom(0f);

        XAxis xLabels = barChart.getXAxis();
        xLabels.setAxisMinimum(-0.5f);
        // The range from -0.5 to 6.5 spans the seven entries at x = 0 through 6 with half a unit
        // of margin at each end.
        xLabels.setAxisMaximum(6.5f);
        xLabels.setDrawLabels(false);
        xLabels.setEnabled(false);
        xLabels.setTextSize(0f);

        Legend l = barChart.getLegend();
        l.setEnabled(false);

        List<BarEntry> dayCleaningHours = new ArrayList<>();

        Random random = new Random();

        // Seven bars, one per index from 0 to 6, each with a random value from 0 to 99.
        for (int i = 0; i < 7; i++) {
            float val = random.nextInt(100);
            dayCleaningHours.add(new BarEntry(i, val));
        }

        BarDataSet set1 = new BarDataSet(dayCleaningHours, "This week");
        // One color for all week bars, resolved from the resource here instead of through
        // setColors.
        set1.setColor(mContext.getResources().getColor(R.color.awayGradientGreen));

        BarData data = new BarData(set1);
        data.setDrawValues(false);

        barChart.setData(data);

        barChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        barChart.setExtraOffsets(0f, 0f, 0f, 0f);
        barChart.invalidate();
    }

    public void animateChartsOnce(int millis) {
        // Only the first call animates; later calls do nothing for the life of this instance.
        if (!chartsAnimatedOnce) {
            animateCharts(millis);
            chartsAnimatedOnce = true;
        }
    }

    public void animateCharts(int millis) {
        // Set again, this way it animates every time it is called.
        setCharts();
        // Rebuilding first also draws new random values; both chart fields must already be set, so
        // onCreateView must have run.
        todayChart.animateY(millis);
        weekChart.animateY(millis);
    }

}
