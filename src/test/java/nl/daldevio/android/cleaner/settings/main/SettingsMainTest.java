/*
 * Drives the settings home through ScreenHost against the AppHarness cloud and checks what it
 * lists. The one test builds an account with two cleaners, stores Robo's account as the active
 * one, and puts the second cleaner into a fault only after the home screen is up. It then opens
 * Settings and waits on the host for the list to pick the fault up, before opening About. Each
 * test gets a fresh harness and host; tearDown stops the host first and then the harness's cloud.
 */
package nl.daldevio.android.cleaner.settings.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import nl.daldevio.android.cleaner.AppHarness;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.settings.ScreenHost;
import nl.daldevio.android.cleaner.settings.main.sync.SettingsAsyncTask;
import nl.daldevio.android.cleaner.ui.HWListItem;
import standin.cloud.CleanerApi;
import standin.cloud.StandInCloud;

import static nl.daldevio.android.cleaner.AppHarness.CLEANER;
import static nl.daldevio.android.cleaner.AppHarness.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings home: the account, the cleaners with their live status, and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainTest {

    private AppHarness harness;
    private ScreenHost host;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        host = new ScreenHost();
    }

    @After
    public void tearDown() {
        host.stop();
        harness.cloud.stop();
    }

    @Test
    public void showsTheAccountAndEachCleanersLiveStatusWithTheActiveOneMarked() {
        harness.accountWithCleaner();
        StandInCloud.Appliance second = harness.cloud.addAppliance(EMAIL, "5E0000000002", "Second", "cleaner");
        AppHarness.storeAccount(CLEANER);
        // The name the account set-up stores on the phone at sign-up.
        App.getInstance().getSettings().setName("Test User");
        host.home(harness);
        // The fault comes after home is already shown, so it can only reach the list through a
        // later sync round of the settings, not through the first render.
        CleanerApi.malfunction(second, "FanFault");
        host.click("Settings");
        host.run(host.shows(SettingsMainActivity.class, "Add a cleaner"), 3000);
        assertTrue(host.texts().containsAll(Arrays.asList("Test User", EMAIL, "Robo", "Second", "Connected")));
        assertTrue(row("Robo").isChecked());
        assertFalse(row("Second").isChecked());

        // The settings' own sync reads the cleaners each round; the list shows the last round's.
        host.run(() -> host.texts().contains("malfunction"), SettingsAsyncTask.MILLIS_BETWEEN_NORMAL_REQUESTS + 5000);
        // The four texts from the fourth on give the rows in order, each name followed by its
        // status: the faulty Second is listed before Robo.
        assertEquals(Arrays.asList("Second", "malfunction", "Robo", "Connected"), host.texts().subList(3, 7));

        host.click("About");
        host.run(() -> host.texts().contains("v1.0"), 3000);
        assertTrue(host.texts().containsAll(Arrays.asList("Cleaner app", "v1.0")));
    }

    /**
     * Matches on the row's body text exactly. It throws AssertionError instead of returning null,
     * so an isChecked check on a missing row fails with the row's name.
     */
    private HWListItem row(String name) {
        for (HWListItem item : host.views(HWListItem.class)) {
            if (name.equals(item.getBodyText())) {
                return item;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
