/*
 * Drives the home screen end to end. Each test boots the app with a stored account to HomeActivity
 * and waits for a sync to fill the big button's title. It then clicks or touches views and checks
 * both the screen and the cleaner's state in the StandInCloud, read through CleanerApi. Shared
 * helpers wait by idling the main looper until a condition holds, lay out the window at a fixed
 * 480 by 800 so lists and grids create their children, and read which drawable resource a view
 * shows. The booted activity is kept in a field so tearDown can pause it, which unbinds the sync
 * service, before the cloud stops.
 */
package nl.daldevio.android.cleaner.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import nl.daldevio.android.cleaner.AppHarness;
import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.home.adapter.HomePageIndicatorAdapter;
import nl.daldevio.android.cleaner.home.fragment.HomeFragmentChart;
import nl.daldevio.android.cleaner.schedule.ScheduleUtil;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerRequestHandler;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;
import standin.cloud.CleanerApi;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs, run from the app's start against the stand-in cloud: boot with a
 * linked cleaner, wait for the sync service that home binds, click, read the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private AppHarness harness;
    /**
     * The appliance that accountWithCleaner adds; tests read its status, direction and program
     * through state.
     */
    private StandInCloud.Appliance cleaner;
    /**
     * Set only by tests that boot; it stays null otherwise, which stop allows.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // A home that an earlier test left showing keeps its sync task on AsyncTask's serial executor.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        harness = new AppHarness();
        cleaner = harness.accountWithCleaner();
    }

    @After
    public void tearDown() {
        // Pausing first lets home unbind the sync service while the cloud is still running.
        stop(home);
        harness.cloud.stop();
    }

    /** Pauses the activity as Android does when it leaves the screen: home unbinds the sync service. */
    public static void stop(Activity activity) {
        if (activity != null) {
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
            // Idling runs the tasks posted during the pause before stop returns.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Boots the app with the stored account to home and waits until a sync has shown the status. */
    public static Activity bootHome(String title) {
        AppHarness.storeAccount(AppHarness.CLEANER);
        Activity home = AppHarness.boot(new Intent(Intent.ACTION_MAIN), 30000);
        assertTrue(home instanceof HomeActivity);
        // The wait ends only when App reports a timer and the big button's title equals the
        // expected status, such as Ready or Malfunction.
        waitFor(() -> App.getInstance().getTimer() != null && text(home, R.id.homeActionButtonTitle).equals(title), 10000);
        return home;
    }

    static void waitFor(Callable<Boolean> condition, long millis) {
        // A false result from idleUntil, meaning the time ran out, fails the test here.
        assertTrue(AppHarness.idleUntil(condition, millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Object state(StandInCloud.Appliance appliance, String key) {
        return CleanerApi.state(appliance).get(key);
    }

    /** Measures and lays out the window, as a frame on the screen would. */
    static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact specs of 480 by 800 pixels give every view a size, so adapter-backed views such as
        // the pattern grid and the fault list create their child views.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    static int resourceOf(Drawable drawable) {
        // A TransitionDrawable is judged by layer 1, the drawable it fades to, and any other
        // drawable by itself; getCreatedFromResId gives the resource id that Robolectric recorded
        // when the drawable was loaded.
        return shadowOf(drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable).getCreatedFromResId();
    }

    /** Sets today's schedule on the cleaner through the cloud, as the schedule screen does. */
    private static void scheduleToday(int hour, int minute) throws Exception {
        GatewayConnection connection = App.getInstance().getGatewayConnection();
        RequestFuture<CleanerScheduleItem[]> schedule = RequestFuture.newFuture();
        // The same future serves as both listener and error listener, so isDone turns true on
        // success or failure, and get throws on failure.
        CleanerRequestHandler.getCleanerSchedule(connection, schedule, schedule);
        waitFor(schedule::isDone, 5000);
        // Only today's item is changed, so home's schedule text shows the time set here.
        CleanerScheduleItem today = ScheduleUtil.getScheduleItemForCurrentDay(schedule.get());
        today.setActive(true);
        today.setStartTime(new LocalTime(hour, minute));
        RequestFuture<CleanerScheduleItem> set = RequestFuture.newFuture();
        CleanerRequestHandler.setCleanerScheduleItem(connection, today, set, set);
        waitFor(set::isDone, 5000);
        // get rethrows a failed set, which stops the test before the boot.
        set.get();
    }

    @Test
    public void homeShowsTheCleanersStatus() throws Exception {
        AppHarness.storeAccount(AppHarness.CLEANER);
        // The account is stored before scheduleToday reads App's gateway connection.
        scheduleToday(7, 30);
        home = bootHome("Ready");

        assertEquals("Robo", text(home, R.id.toolbarTitle));
        assertEquals("Tap to start cleaning", text(home, R.id.homeActionButtonSubtext));
        assertEquals(R.drawable.circle_gradient_idle, resourceOf(((ImageView) home.findViewById(R.id.homeActionButtonStateRing)).getDrawable()));
        assertEquals(R.drawable.toolbar_gradient_idle, resourceOf(home.findViewById(R.id.toolbarGradient).getBackground()));
        assertEquals(R.drawable.ic_battery_full, resourceOf(((ImageView) home.findViewById(R.id.batteryIndicator)).getDrawable()));
        assertEquals("Auto", text(home, R.id.homeActivePatternText));
        // 07:30 is the hour 7 and minute 30 set above, shown with two digits each.
        assertEquals("07:30", text(home, R.id.homeActiveScheduleText));
        for (int button : new int[]{R.id.manualControlButton, R.id.setPatternButton, R.id.scheduleButton}) {
            assertTrue(home.findViewById(button).isEnabled());
        }

        // A changed connection renames the toolbar.
        App.getInstance().getGatewayConnection().setName("Kitchen");
        // The broadcast tells home to read the renamed connection again; the wait allows it 2
        // seconds.
        App.getInstance().broadcastGatewayChanged();
        waitFor(() -> text(home, R.id.toolbarTitle).equals("Kitchen"), 2000);
    }

    @Test
    public void theBigButtonStartsAndStopsCleaning() {
        home = bootHome("Ready");
        home.findViewById(R.id.homeActionButton).performClick();
        waitFor(() -> text(home, R.id.homeActionButtonTitle).equals("Cleaning"), 5000);
        // The click reached the cloud, which now reports the appliance as Working.
        assertEquals("Working", state(cleaner, "status"));
        assertEquals("Tap to stop", text(home, R.id.homeActionButtonSubtext));

        home.findViewById(R.id.homeActionButton).performClick();
        // The stop is checked on the cloud side first, because the screen only changes on a later
        // sync; that is why the wait below is 15 seconds.
        waitFor(() -> "Standby".equals(state(cleaner, "status")), 5000);
        // The stop's answer is not shown; the next sync shows the cleaner ready again.
        waitFor(() -> text(home, R.id.homeActionButtonTitle).equals("Ready"), 15000);
    }

    @Test
    public void theDockButtonSendsTheCleanerHome() {
        home = bootHome("Ready");
        home.findViewById(R.id.homeDockButton).performClick();
        waitFor(() -> text(home, R.id.homeActionButtonTitle).equals("Returning to dock"), 5000);
        assertEquals("Docking", state(cleaner, "status"));
        // The docking state shows its own ring drawable.
        assertEquals(R.drawable.circle_gradient_dock, resourceOf(((ImageView) home.findViewById(R.id.homeActionButtonStateRing)).getDrawable()));
    }

    @Test
    public void manualDriveMovesTheCleanerWhileADirectionIsPressed() {
        home = bootHome("Ready");
        home.findViewById(R.id.manualControlButton).performClick();
        // The manual-control screen counts as open once its forward button can be found.
        waitFor(() -> home.findViewById(R.id.manualControlButtonForward) != null, 2000);

        View forward = home.findViewById(R.id.manualControlButtonForward);
        // The press is an ACTION_DOWN at (5, 5), and the cleaner's direction turns to forward
        // while the button is held.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitFor(() -> "forward".equals(state(cleaner, "direction")), 5000);
        // An ACTION_UP 10 milliseconds later releases the button, and the direction turns back to
        // stop.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> "stop".equals(state(cleaner, "direction")), 5000);
        // A touch that a parent takes over is cancelled: that stops it too.
        View right = home.findViewById(R.id.manualControlButtonRight);
        right.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitFor(() -> "right".equals(state(cleaner, "direction")), 5000);
        right.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        waitFor(() -> "stop".equals(state(cleaner, "direction")), 5000);

        // Spot and dock are plain clicks, not held touches.
        home.findViewById(R.id.manualControlButtonSpot).performClick();
        waitFor(() -> "spot".equals(state(cleaner, "program")), 5000);
        home.findViewById(R.id.manualControlButtonDock).performClick();
        waitFor(() -> "Docking".equals(state(cleaner, "status")), 5000);
        // A sent dock closes the screen.
        waitFor(() -> home.findViewById(R.id.manualControlButtonForward) == null, 2000);
    }

    @Test
    public void aPickedProgramStartsAndHomeShowsIt() {
        home = bootHome("Ready");
        home.findViewById(R.id.setPatternButton).performClick();
        waitFor(() -> home.findViewById(R.id.patternGridView) != null, 2000);
        // The pattern screen opens on the current program, Auto after the boot.
        assertEquals("Auto", text(home, R.id.activePatternText));

        GridView grid = home.findViewById(R.id.patternGridView);
        // Without a layout the grid has no children, so texts and getChildAt(2) would find
        // nothing.
        layout(home);
        // Position 2 in this list is Edges, the item clicked next.
        assertEquals(Arrays.asList("Auto", "Deep clean", "Edges", "Max", "Random", "Silent", "Spot"), AppHarness.texts(grid));
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // The grid closes once the program is sent; the cloud then holds edge and home shows
        // Edges.
        waitFor(() -> home.findViewById(R.id.patternGridView) == null, 5000);
        assertEquals("edge", state(cleaner, "program"));
        assertEquals("Edges", text(home, R.id.homeActivePatternText));
    }

    @Test
    public void aProgramThatCannotBeSentLeavesTheGridToPickAgain() throws Exception {
        home = bootHome("Ready");
        home.findViewById(R.id.setPatternButton).performClick();
        waitFor(() -> home.findViewById(R.id.patternGridView) != null, 2000);
        GridView grid = home.findViewById(R.id.patternGridView);
        layout(home);
        // The cloud is stopped, with a 1.1 second pause, before the click, so the program request
        // gets no answer.
        harness.cloud.stop();
        Thread.sleep(1100);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // The picked name shows at once, before the request comes back.
        assertEquals("Edges", text(home, R.id.activePatternText));
        // The grid's listener returns after the failure, which makes the grid pickable again; the
        // text then falls back to Auto and a toast gives the reason.
        waitFor(() -> grid.getOnItemClickListener() != null, 5000);
        assertEquals("Auto", text(home, R.id.activePatternText));
        assertEquals("The request failed. Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inMalfunctionTheBigButtonShowsACardPerFault() {
        // Two faults are set in the cloud before the boot, so the first sync reports Malfunction.
        CleanerApi.malfunction(cleaner, "DustBinFull", "LeftBrush");
        home = bootHome("Malfunction");
        assertEquals(R.drawable.circle_gradient_error, resourceOf(((ImageView) home.findViewById(R.id.homeActionButtonStateRing)).getDrawable()));
        // Manual control and program choice are disabled while the cleaner is in malfunction.
        assertFalse(home.findViewById(R.id.manualControlButton).isEnabled());
        assertFalse(home.findViewById(R.id.setPatternButton).isEnabled());

        home.findViewById(R.id.homeActionButton).performClick();
        waitFor(() -> home.findViewById(R.id.faultContainer) != null, 2000);
        RecyclerView cards = home.findViewById(R.id.faultContainer);
        // There is one card per fault.
        assertEquals(2, cards.getAdapter().getItemCount());
        layout(home);
        // The first card shows the title, the dust bin fault and its remedy.
        assertEquals(Arrays.asList("Malfunction", "The dust bin is full.", "Empty the dust bin."), AppHarness.texts(cards.getChildAt(0)));
        // Scrolling and a fresh layout bring the second card in among the RecyclerView's children
        // before its text is read.
        cards.scrollToPosition(1);
        layout(home);
        assertTrue(AppHarness.texts(cards).contains("The left side brush is stuck."));

        // Closing one card removes the whole fault screen.
        cards.getChildAt(0).findViewById(R.id.closeButton).performClick();
        waitFor(() -> home.findViewById(R.id.faultContainer) == null, 2000);
    }

    @Test
    public void theShopOpensItsAddressInABrowserOrOffersARetry() throws Exception {
        home = bootHome("Ready");
        home.findViewById(R.id.shopButton).performClick();
        // The browser intent only comes after the shop address returns from the cloud, hence the
        // wait.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The address starts with the cloud's URL and the shop path; the login value after it is
        // not checked.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(harness.cloud.url() + "/shop/shop-cleaner-compatible?type=cleaner&login="));

        // With the cloud stopped, the address cannot be fetched and a dialog offers Retry.
        harness.cloud.stop();
        Thread.sleep(1100);
        home.findViewById(R.id.shopButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Could not get the shop address."), 5000);
        assertTrue(AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Retry"));
    }

    @Test
    public void aShopAddressThatComesAfterHomeHasGoneIsDropped() {
        home = bootHome("Ready");
        home.findViewById(R.id.shopButton).performClick();
        FragmentManager fragments = ((HomeActivity) home).getSupportFragmentManager();
        // Home's fragment is removed right after the click, so the answer comes back with no
        // fragment to show it.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.fragment_container)).commitNow();
        // A condition that is never true makes idleUntil idle for the full 2 seconds.
        AppHarness.idleUntil(() -> false, 2000);
        // No browser was started, so the late address was dropped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theChartPageDrawsItsBarsWhenThePagerShowsIt() {
        home = bootHome("Ready");
        ViewPager pager = home.findViewById(R.id.homeViewPager);
        HomePageIndicatorAdapter adapter = (HomePageIndicatorAdapter) pager.getAdapter();
        // The count is raised to 2 so the pager can move to page 1, the chart; the two seconds of
        // idling let that page's fragment be made.
        adapter.setCount(2);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HomeFragmentChart chart = (HomeFragmentChart) adapter.getFragment(1);
        assertNotNull(chart);
        layout(home);

        float width = 3 * home.getResources().getDisplayMetrics().density;
        int green = ContextCompat.getColor(home, R.color.awayGradientGreen);
        ShadowCanvas week = draw(chart.getView().findViewById(R.id.homeWeekChart));
        BarChart weekChart = chart.getView().findViewById(R.id.homeWeekChart);
        // Only entries above zero are drawn, so the expected line count counts only those.
        int bars = 0;
        for (BarEntry entry : weekChart.getData().getDataSets().get(0).getValues()) {
            bars += entry.getY() > 0 ? 1 : 0;
        }
        assertEquals(bars, week.getLinePaintHistoryCount());
        for (int i = 0; i < bars; i++) {
            ShadowCanvas.LinePaintHistoryEvent line = week.getDrawnLine(i);
            // Each bar is a vertical line drawn upward, since startY is greater than stopY.
            assertEquals(line.startX, line.stopX, 0.01f);
            assertTrue(line.startY > line.stopY);
            assertEquals(green, line.paint.getColor());
            assertEquals(width, line.paint.getStrokeWidth(), 0.01f);
        }

        ShadowCanvas today = draw(chart.getView().findViewById(R.id.homeTodayChart));
        // The today chart draws horizontal lines that run left to right.
        assertTrue(today.getLinePaintHistoryCount() > 0);
        for (int i = 0; i < today.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = today.getDrawnLine(i);
            assertEquals(line.startY, line.stopY, 0.01f);
            assertTrue(line.stopX > line.startX);
        }

        // There are two pages only: a larger count is ignored.
        adapter.setCount(3);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // After setCount(3) the adapter still reports 2.
        assertEquals(2, adapter.getCount());
    }

    private static ShadowCanvas draw(View view) {
        // The bitmap takes the view's laid-out width and height, so layout has to run before draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The shadow records each drawLine call, which is read back as a LinePaintHistoryEvent.
        return shadowOf(canvas);
    }
}
