/*
 * Exercises cleaner syncing on top of AppHarness data. One test boots the home screen with two
 * appliances and checks that the App singleton receives their status, schedule and gateways, and
 * that the four sync broadcasts were sent. The other runs a CleanerAsyncTask against a
 * disconnected cleaner and counts its callbacks. setUp moves AsyncTasks onto the real thread pool,
 * and tearDown stops the home activity and the cloud.
 */
package nl.daldevio.android.cleaner.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import nl.daldevio.android.cleaner.AppHarness;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.home.HomeTest;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerStatusEnum;
import standin.cloud.CleanerApi;
import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanerSyncTest {

    private AppHarness harness;
    private StandInCloud.Appliance cleaner;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // With the executor overridden, AsyncTasks run on THREAD_POOL_EXECUTOR's background
        // threads, while the test drives the main looper through idleUntil.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        harness = new AppHarness();
        // accountWithCleaner returns the appliance, so the unreachable-cleaner test can disconnect
        // it.
        cleaner = harness.accountWithCleaner();
    }

    @After
    public void tearDown() {
        // anUnreachableCleanerCountsFourFailedRoundsQuickly never sets home, so HomeTest.stop
        // receives null in that test.
        HomeTest.stop(home);
        harness.cloud.stop();
    }

    @Test
    public void theServiceHomeBindsBringsTheCleanersToTheApp() {
        // A second appliance with a FanFault is added before the boot, so the app has to load a
        // cleaner besides the main one and report its malfunction.
        CleanerApi.malfunction(harness.cloud.addAppliance(AppHarness.EMAIL, "5E0000000002", "Upstairs", "cleaner"), "FanFault");
        home = HomeTest.bootHome("Ready");

        App app = App.getInstance();
        assertEquals(CleanerStatusEnum.Standby, app.getMainCleanerModel().getCleanerStatus());
        // Seven schedule items, one for each weekday, and two gateway models, matching the two
        // appliances on the account.
        assertEquals(7, app.getCleanerSchedule().length);
        assertEquals(2, app.getAuthGatewayModels().length);
        // The second cleaner's model may arrive after the boot, so the test waits up to 5 s both
        // for the model and for its Malfunction status.
        assertTrue(AppHarness.idleUntil(() -> app.getCleanerModel("5E0000000002") != null
                && app.getCleanerModel("5E0000000002").getCleanerStatus() == CleanerStatusEnum.Malfunction, 5000));
        List<String> actions = new ArrayList<>();
        // Collects the action of every broadcast sent so far; if one of the four sync actions is
        // missing, the assertion message prints the whole list.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.toString(), actions.containsAll(Arrays.asList(CleanerSyncService.SYNC_SYNCER_UPDATE_STATUS_BROADCAST_KEY,
                CleanerSyncService.SYNC_SYNCER_SCHEDULE_UPDATE_BROADCAST_KEY, CleanerSyncService.SYNC_SYNCER_TIMER_UPDATE_BROADCAST_KEY,
                CleanerSyncService.SYNC_SYNCER_GATEWAYS_UPDATE_BROADCAST_KEY)));
    }

    /**
     * An unreachable cleaner still reads as Disconnected while its schedule and timer fail: each
     * round publishes that status at once, and the fourth failure in a row gives up, on the UI thread.
     */
    @Test
    public void anUnreachableCleanerCountsFourFailedRoundsQuickly() {
        // The task is built from App.getInstance().getGatewayConnection(), so the account with its
        // cleaner is stored before the task is created.
        AppHarness.storeAccount(AppHarness.CLEANER);
        CleanerApi.disconnect(cleaner);
        final AtomicInteger disconnected = new AtomicInteger();
        final AtomicInteger maxAttempts = new AtomicInteger();
        // -1 means onMaxAttempts has not run yet; it becomes 1 if the callback runs on the main
        // looper and 0 on any other thread.
        final AtomicInteger onUiThread = new AtomicInteger(-1);
        CleanerAsyncTask task = new CleanerAsyncTask(App.getInstance().getGatewayConnection()) {
            @Override
            protected void onCleanerStatus(CleanerModel result) {
                if (result.getCleanerStatus() == CleanerStatusEnum.Disconnected) {
                    disconnected.incrementAndGet();
                }
            }

            @Override
            protected void onMaxAttempts(Integer n) {
                // Starting from 0, compareAndSet keeps only the first reported count even if
                // onMaxAttempts is called again.
                maxAttempts.compareAndSet(0, n);
                onUiThread.compareAndSet(-1, Looper.myLooper() == Looper.getMainLooper() ? 1 : 0);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            // Each round waits 10 s for the next; asking for the next at once runs them back to back.
            assertTrue(AppHarness.idleUntil(() -> {
                task.doNextRequestASAP();
                return maxAttempts.get() > 0;
            }, 8000));
            assertEquals(4, maxAttempts.get());
            assertEquals(1, onUiThread.get());
            // Five or more Disconnected statuses, more than the four failed rounds counted above,
            // so statuses keep arriving after the failure count has been reported.
            assertTrue(AppHarness.idleUntil(() -> disconnected.get() >= 5, 1000));
        } finally {
            // cancel(true) interrupts the task's thread, so its rounds stop even when an assertion
            // above has failed.
            task.cancel(true);
        }
    }
}
