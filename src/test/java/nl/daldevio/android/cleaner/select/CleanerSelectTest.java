/*
 * Checks the cleaner select screen in Robolectric through ScreenHost, which runs the activity
 * stack, against a cloud account that holds two cleaners: "Robo" from accountWithCleaner and
 * SECOND. Each test chooses with storeAccount what the phone keeps, then boots and taps screens by
 * their visible text. tearDown stops the host before the cloud, so the host's wait for outstanding
 * requests happens while the cloud still answers.
 */
package nl.daldevio.android.cleaner.select;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

import nl.daldevio.android.cleaner.AppHarness;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.home.HomeActivity;
import nl.daldevio.android.cleaner.settings.ScreenHost;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.activity.CleanerSetupActivity;
import nl.daldevio.android.cleaner.setupflow.user.UserSetupFlowActivity;
import nl.daldevio.android.link.library.base.CloudConnection;
import standin.cloud.StandInCloud;

import static nl.daldevio.android.cleaner.AppHarness.CLEANER;
import static nl.daldevio.android.cleaner.AppHarness.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Cleaner select: the account's cleaners, from the cloud or from storage, as the app shows them. */
@RunWith(RobolectricTestRunner.class)
public class CleanerSelectTest {

    /**
     * Identifier of the second cleaner, which must become the active one once it is chosen.
     */
    private static final String SECOND = "5E0000000002";

    private AppHarness harness;
    private ScreenHost host;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        harness.accountWithCleaner();
        harness.cloud.addAppliance(EMAIL, SECOND, "Second", "cleaner");
        // A new host per test clears the syncs' cached answers and starts counting requests.
        host = new ScreenHost();
    }

    @After
    public void tearDown() {
        host.stop();
        harness.cloud.stop();
    }

    @Test
    public void theCleanerTappedBecomesActiveAndTheAppRestartsIntoHomeWithIt() {
        // An account with no cleaner stored, so the app goes to the select screen, which this
        // waits on until it lists "Second".
        AppHarness.storeAccount(null);
        host.boot(host.shows(CleanerSelectActivity.class, "Second"));
        assertTrue(host.texts().contains("Robo"));

        host.click("Second");

        // run returns the top activity, so this checks both that home opened and that it shows
        // "Second".
        assertTrue(host.run(host.shows(HomeActivity.class, "Second"), 8000) instanceof HomeActivity);
        assertEquals(SECOND, App.getInstance().getGatewayConnection().getIdentifier());
        // The choice is held both in the live connection and in the stored settings.
        assertEquals(SECOND, App.getInstance().getSettings().getGatewayIdentifier());
    }

    @Test
    public void aFailedReadOffersRetryAndLeavingWithNothingChosenLogsOut() {
        AppHarness.storeAccount(null);
        host.boot(() -> host.top() instanceof CleanerSelectActivity);
        StandInCloud.Account account = harness.cloud.accounts.get(EMAIL);
        String hashedPassword = account.hashedPassword;
        // Changing the password in the cloud makes the next read fail, as after a change on
        // another device.
        account.hashedPassword = "changed elsewhere";

        host.run(() -> ScreenHost.dialog() != null, 5000);
        assertEquals("failed to get cleaners", ScreenHost.dialog().getContentView().getText().toString());
        // The password is put back before retry, so the retry succeeds.
        account.hashedPassword = hashedPassword;
        host.press(DialogAction.POSITIVE);
        host.run(host.shows(CleanerSelectActivity.class, "Second"), 5000);

        // Leaving with nothing chosen logs the account out and goes back to user setup.
        host.back();

        assertTrue(host.run(() -> host.top() instanceof UserSetupFlowActivity, 5000) instanceof UserSetupFlowActivity);
        assertFalse(App.getInstance().getGatewayConnection().haveAccount());
        assertNull(App.getInstance().getSettings().getUsername());
    }

    @Test
    public void fromHomeTheStoredCleanersShowAndTheAddRowOpensCleanerSetUp() {
        AppHarness.storeAccount(CLEANER);
        // Waits until home has read the account's cleaners, so the select screen can show them
        // from storage.
        host.boot(() -> host.top() instanceof HomeActivity && App.getInstance().getAuthGatewayModels() != null);
        // Added after home's read, so only a fresh cloud read could show it.
        harness.cloud.addAppliance(EMAIL, "5E0000000003", "Third", "cleaner");

        host.click("Cleaners");
        host.run(host.shows(CleanerSelectActivity.class, "Second"), 3000);
        // The select screen shows the stored list, without "Third".
        assertFalse(host.texts().contains("Third"));

        host.click("Add a cleaner");
        assertTrue(host.run(() -> host.top() instanceof CleanerSetupActivity, 3000) instanceof CleanerSetupActivity);
    }

    @Test
    public void aReadFailingAfterTheScreenIsGoneShowsNothing() {
        AppHarness.storeAccount(null);
        harness.cloud.accounts.get(EMAIL).hashedPassword = "changed elsewhere";
        AtomicBoolean sent = new AtomicBoolean();
        // Any request event sets sent, which marks that the screen's read has gone out.
        CloudConnection.getRequestQueue().getRequestQueue().addRequestEventListener((request, event) -> sent.set(true));
        ActivityController<CleanerSelectActivity> screen = Robolectric.buildActivity(CleanerSelectActivity.class).setup();
        host.run(sent::get, 5000);
        // The screen is destroyed while the read is still out.
        screen.pause().stop().destroy();
        // stop waits for outstanding requests, so the failing answer arrives after the screen is
        // gone.
        host.stop();
        // That late failure must not show an error dialog.
        assertNull(ScreenHost.dialog());
    }
}
