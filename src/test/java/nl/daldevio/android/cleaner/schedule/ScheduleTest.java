/*
 * Drives the app in Robolectric from launch through home to the schedule screen, and checks the
 * week list, the day editor and the start timer against a cloud cleaner that AppHarness sets up.
 * setUp creates the account and its cleaner before each test. openSchedule boots home, waits for
 * the sync, opens the schedule and adds a layout listener that copies the rows into seen at every
 * layout; the save tests clear seen before pressing back and inspect it afterwards. run() moves
 * the main looper by the wall time that has really passed, so countdowns advance at real speed,
 * and RealSleep keeps the sync's sleeps in step with that.
 */
package nl.daldevio.android.cleaner.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import nl.daldevio.android.cleaner.AppHarness;
import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import standin.cloud.CleanerApi;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weekly schedule and the start timer, from the app's start: boot with a linked cleaner,
 * home, the schedule button, against the stand-in cloud and its cleaner.
 */
@RunWith(RobolectricTestRunner.class)
// a phone tall enough for the whole week
@Config(qualifiers = "w360dp-h800dp", shadows = ScheduleTest.RealSleep.class)
public class ScheduleTest {

    /**
     * SystemClock.sleep blocks on a phone; Robolectric's only moves its clock, so the sync's loop
     * would spin and drive the clock ahead. Here it blocks, and run() keeps the clock with time.
     */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                // Only the thread blocks here; the looper clock is left alone and run() catches it
                // up from wall time on its next pass.
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again so code above can still see the interruption,
                // since catching the exception clears it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper as time passes until the condition holds or the time runs out. */
    private static boolean run(Callable<Boolean> condition, long millis) {
        long start = System.currentTimeMillis();
        // last marks how much wall time has already been given to the looper; start fixes the
        // deadline.
        long last = start;
        try {
            while (true) {
                long now = System.currentTimeMillis();
                // Idles the looper for just the time since the previous pass: a pass 12 ms after
                // the last runs whatever fell due in those 12 ms. The first pass idles for 0 ms
                // and runs only what is due now.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                // The condition is checked before the deadline, so one that already holds returns
                // on the first pass even when millis is 0.
                if (condition.call() || now - start > millis) {
                    // Calls the condition again, so that on timeout the caller gets its current
                    // value rather than true.
                    return condition.call();
                }
                // The 10 ms pause gives the sync and network threads time to work between looper
                // passes.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private AppHarness harness;
    /**
     * The cloud's record of the linked cleaner; tests set its schedule or cut its connection
     * through CleanerApi.
     */
    private StandInCloud.Appliance cleaner;
    private Activity home;
    /** The week's rows at each layout of the screen: what a person saw, however briefly. */
    private final List<List<List<String>>> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A sync task that an earlier test's home left running keeps AsyncTask's serial executor.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        harness = new AppHarness();
        cleaner = harness.accountWithCleaner();
        // Puts the account and this cleaner on the phone before any test boots the app.
        AppHarness.storeAccount(AppHarness.CLEANER);
    }

    @After
    public void tearDown() {
        harness.close();
    }

    /** Boots home, which binds the sync service, and opens the schedule. */
    private void openSchedule() {
        // 30000 ms is the most that boot may take.
        home = AppHarness.boot(new Intent(Intent.ACTION_MAIN), 30000);
        View button = home.findViewById(R.id.scheduleButton);
        // as a person, who sees the home screen once the sync has brought the schedule and the timer
        assertTrue(run(() -> button.isEnabled() && App.getInstance().getTimer() != null, 15000));
        button.performClick();
        // Added only after the click, so seen holds layouts of the schedule screen alone,
        // including short ones such as a row that says it is saving, which a single check could
        // miss.
        home.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> seen.add(rows()));
        // Seven rows means the whole week is laid out; on failure the message shows the rows that
        // were there.
        assertTrue(rows().toString(), run(() -> rows().size() == 7, 10000));
    }

    private List<List<String>> rows() {
        List<List<String>> rows = new ArrayList<>();
        RecyclerView list = home.findViewById(R.id.scheduleWeekListView);
        // Gives an empty list while no week list is on screen, as in the day editor; getChildCount
        // counts only laid-out rows.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(AppHarness.texts(list.getChildAt(i)));
        }
        return rows;
    }

    private String subtitle() {
        return ((TextView) home.findViewById(R.id.active)).getText().toString();
    }

    private static String dayName(int index) {
        // Index 0 is Monday: index 2 gives DayOfWeek.of(3), shown as "Wednesday".
        return DayOfWeek.of(index + 1).getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    @Test
    public void theWeekShowsEachDayWithItsStartTimeAndTodaysInTheSubtitle() {
        // Today as 0 for Monday through 6 for Sunday, the same order as the rows and dayName.
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        // Sets today's start in the cloud before boot, with the day name lowercased, e.g.
        // "wednesday".
        CleanerApi.schedule(cleaner, dayName(today).toLowerCase(Locale.ROOT), "08:15");
        openSchedule();
        for (int i = 0; i < 7; i++) {
            // Only today's row carries a time; every other row shows just its name.
            assertEquals(i == today ? Arrays.asList(dayName(i), "08:15") : Arrays.asList(dayName(i)), rows().get(i));
        }
        assertEquals("08:15", subtitle());
    }

    @Test
    public void aChangedDayIsSavedOnTheCleaner() {
        openSchedule();
        ((RecyclerView) home.findViewById(R.id.scheduleWeekListView)).getChildAt(1).performClick();
        // The time picker appearing means the day editor for row 1, Tuesday, is open.
        assertTrue(run(() -> home.findViewById(R.id.startTimePicker) != null, 10000));
        assertEquals(dayName(1), ((TextView) home.findViewById(R.id.title)).getText().toString());
        // Flips the day's active switch, so the day counts as changed.
        home.findViewById(R.id.scheduleDayActiveSwitch).performClick();
        TimePicker picker = home.findViewById(R.id.startTimePicker);
        picker.setHour(7);
        picker.setMinute(30);
        // Cleared here so that only layouts after back count towards the saving check.
        seen.clear();
        home.findViewById(R.id.backButton).performClick();
        assertTrue(run(() -> rows().size() == 7 && rows().get(1).equals(Arrays.asList(dayName(1), "07:30")), 20000));
        // At some layout, Tuesday's row showed the saving text in place of its time.
        assertTrue(seen.toString(), seen.stream().anyMatch(rows -> rows.size() == 7 && rows.get(1).equals(Arrays.asList(dayName(1), home.getString(R.string.saving)))));
    }

    @Test
    public void aDayThatEndsAsItWasIsNotSaved() {
        openSchedule();
        ((RecyclerView) home.findViewById(R.id.scheduleWeekListView)).getChildAt(1).performClick();
        assertTrue(run(() -> home.findViewById(R.id.startTimePicker) != null, 10000));
        home.findViewById(R.id.scheduleDayActiveSwitch).performClick();
        // A second flip puts the switch back where it started, so the day ends as it was.
        home.findViewById(R.id.scheduleDayActiveSwitch).performClick();
        seen.clear();
        home.findViewById(R.id.backButton).performClick();
        // The condition never holds, so this just lets two seconds of app time pass.
        run(() -> false, 2000);
        assertEquals(Arrays.asList(dayName(1)), rows().get(1));
        // No layout after back ever showed the saving text.
        assertFalse(seen.toString(), seen.stream().anyMatch(rows -> rows.toString().contains(home.getString(R.string.saving))));
        assertEquals(home.getString(R.string.no_schedule_set), subtitle());
    }

    private ViewFlipper openTimer() {
        openSchedule();
        ((ViewGroup) home.findViewById(R.id.material_tabs)).getChildAt(1).performClick();
        // The subtitle saying no timer is set shows that the second tab, the timer, is in front.
        assertTrue(run(() -> subtitle().equals(home.getString(R.string.timer_not_set)), 10000));
        return home.findViewById(R.id.flipper);
    }

    @Test
    public void theTimerCountsDownToItsStartAndCancelTurnsItOff() {
        ViewFlipper flipper = openTimer();
        // drags the picker four and a half rows up: 1 becomes 5
        View picker = home.findViewById(R.id.numberPicker);
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        // Drags by 0.9 of the picker's height, 4.5 rows if the picker shows five; a 500 px picker
        // moves 450 px up.
        float up = -4.5f * picker.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + up, 0));
        // Down, move and up are spaced 100 ms apart, all in the same gesture.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + up, 0));
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        String earliest = home.getString(R.string.timer_starting_at, LocalTime.now().plusMinutes(5).format(hhmm));
        home.findViewById(R.id.start).performClick();

        TextView countdown = home.findViewById(R.id.activeTimerText);
        // Child 1 is the countdown; "04:" followed by 00 to 59 seconds shows it counting down from
        // five minutes.
        assertTrue(run(() -> flipper.getDisplayedChild() == 1 && countdown.getText().toString().matches("04:[0-5]\\d"), 10000));
        // Formatting with an empty time gives the subtitle's fixed start, so this waits for any
        // start time to show.
        assertTrue(run(() -> subtitle().startsWith(home.getString(R.string.timer_starting_at, "")), 15000));
        String latest = home.getString(R.string.timer_starting_at, LocalTime.now().plusMinutes(5).format(hhmm));
        assertTrue(subtitle(), subtitle().equals(earliest) || subtitle().equals(latest));

        home.findViewById(R.id.cancel).performClick();
        // Cancel brings back child 0, the picker with its start button.
        assertTrue(run(() -> flipper.getDisplayedChild() == 0, 10000));
        assertTrue(AppHarness.texts(flipper).contains(home.getString(R.string.label_start)));
    }

    @Test
    public void aTimerTheCleanerCannotTakeGoesBackToThePicker() {
        ViewFlipper flipper = openTimer();
        // With the cleaner cut off, the start request comes back as an error.
        CleanerApi.disconnect(cleaner);
        home.findViewById(R.id.start).performClick();
        // the loader shows while the request is out; when the error comes back, the picker does
        boolean[] loaded = {false};
        // loaded records that child 2, the loader, was shown; the condition holds once the loader
        // has shown and then gone. The result is not used, and the next line checks the end state.
        run(() -> (loaded[0] |= flipper.getDisplayedChild() == 2) && flipper.getDisplayedChild() != 2, 10000);
        assertEquals(0, flipper.getDisplayedChild());
        // The failed start leaves the subtitle saying no timer is set.
        assertEquals(home.getString(R.string.timer_not_set), subtitle());
    }
}
