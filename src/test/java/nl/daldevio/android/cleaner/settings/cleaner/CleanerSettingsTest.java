/*
 * Drives a cleaner's settings screens in Robolectric through ScreenHost, from home through
 * Settings, against a cloud account whose only cleaner is robo, shown as "Robo" and stored on the
 * phone. openOverview is the usual entry: it waits for home's sync and the Settings list, taps
 * Robo and waits for the overview. Tests then tap rows by their text and check the outcome on
 * screen, on the cloud appliance and, for a rename, in the app's connection and stored settings.
 * The time zone test changes both the JVM's and Joda's default zones and restores them in finally.
 */
package nl.daldevio.android.cleaner.settings.cleaner;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TimeZone;

import nl.daldevio.android.cleaner.AppHarness;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.home.HomeActivity;
import nl.daldevio.android.cleaner.select.CleanerSelectActivity;
import nl.daldevio.android.cleaner.settings.ScreenHost;
import nl.daldevio.android.cleaner.settings.main.SettingsMainActivity;
import standin.cloud.CleanerApi;
import standin.cloud.StandInCloud;

import static nl.daldevio.android.cleaner.AppHarness.CLEANER;
import static nl.daldevio.android.cleaner.AppHarness.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A cleaner's settings, reached from home, Settings and the cleaner's row. */
@RunWith(RobolectricTestRunner.class)
public class CleanerSettingsTest {

    private AppHarness harness;
    private ScreenHost host;
    /**
     * The cloud's record of the cleaner; its fields show what was saved.
     */
    private StandInCloud.Appliance robo;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        robo = harness.accountWithCleaner();
        AppHarness.storeAccount(CLEANER);
        host = new ScreenHost();
    }

    @After
    public void tearDown() {
        host.stop();
        harness.cloud.stop();
    }

    private void openOverview() {
        host.settings(harness);
        host.click("Robo");
        // Waits for "1.0.0", which shows once the overview has loaded.
        host.run(() -> host.texts().contains("1.0.0"), 5000);
    }

    @Test
    public void theOverviewShowsTheCleanerAndARenameIsSavedShownAndStored() {
        openOverview();
        // The overview lists the name, the cleaner's identifier, "1.0.0", the sound mode and the
        // time zone.
        assertTrue(host.texts().containsAll(Arrays.asList("Robo", CLEANER, "1.0.0", "Beeps", "UTC")));

        host.click("Name");
        host.type("ab");
        host.click("Save");
        // "ab" has two characters, so Save shows the minimum-length message and the screen stays.
        assertTrue(host.texts().contains("Enter at least 3 characters."));
        host.type("Robbie");
        host.click("Save");

        // The overview, recognised by its "Firmware" row, is back and shows the new name.
        host.run(() -> host.texts().contains("Robbie") && host.texts().contains("Firmware"), 5000);
        assertTrue(host.texts().contains("Robbie"));
        assertEquals("Robbie", robo.name);
        // The rename reaches the cloud and also the app's live connection.
        assertEquals("Robbie", App.getInstance().getGatewayConnection().getName());
        // Reloads the stored preferences, so the next line checks storage and not just memory.
        App.getInstance().reloadPreferences();
        assertEquals("Robbie", App.getInstance().getSettings().getGatewayName());
    }

    @Test
    public void aRenameAnsweredAfterThePhoneTurnedIsStoredAndTheScreenStays() {
        openOverview();
        host.click("Name");
        host.type("Robbie");
        // Done on the keyboard sends the name; the phone turns before the answer comes.
        host.views(EditText.class).get(0).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Recreates the screen from its saved state, as turning the phone does, before the
        // rename's answer comes.
        host.recreate();

        // Waits for the dialog from the rename to close.
        host.run(() -> ScreenHost.dialog() == null, 5000);
        assertEquals("Robbie", App.getInstance().getSettings().getGatewayName());
        // The recreated screen still has the name editor, so Save goes through it back to the
        // overview.
        host.click("Save");
        host.run(() -> host.texts().contains("Robbie") && host.texts().contains("Firmware"), 5000);
        assertTrue(host.texts().contains("Robbie"));
    }

    @Test
    public void aSoundModePickedIsSavedOnTheCleanerAndShown() {
        openOverview();
        host.click("Sound");
        host.run(() -> host.texts().contains("Off") && ScreenHost.dialog() == null, 5000);
        // Only "Beeps", the cleaner's current mode, is checked when the picker opens.
        assertEquals(Arrays.asList("Beeps"), host.checked());

        host.click("Off");

        host.run(() -> host.texts().contains("Firmware") && host.texts().contains("Off"), 5000);
        assertTrue(host.texts().contains("Off"));
        host.click("Sound");
        host.run(() -> !host.checked().isEmpty(), 5000);
        // Reopening the picker shows the saved mode "Off" as the one checked.
        assertEquals(Arrays.asList("Off"), host.checked());
    }

    @Test
    public void theTimeZoneIsTheCleanersAndRefreshSetsThePhones() {
        TimeZone phone = TimeZone.getDefault();
        DateTimeZone jodaPhone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        // Joda keeps its own default zone, so both defaults are set to give the phone a known
        // zone.
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Amsterdam"));
        try {
            openOverview();
            host.click("Time zone");
            host.run(() -> host.texts().contains("Use this phone's time zone") && host.texts().contains("UTC"), 5000);
            // The exact texts of the screen, in layout order, with "Time zone" twice and the
            // cleaner's zone UTC.
            assertEquals(Arrays.asList("Time zone", "Time zone", "UTC", "Use this phone's time zone"), host.texts());

            host.click("Use this phone's time zone");

            host.run(() -> host.texts().contains("Europe/Amsterdam"), 5000);
            assertTrue(host.texts().containsAll(Arrays.asList("Time zone", "Europe/Amsterdam", "Firmware")));
        } finally {
            // Restores both defaults, so later tests in the same JVM get the zone they started
            // with.
            TimeZone.setDefault(phone);
            DateTimeZone.setDefault(jodaPhone);
        }
    }

    @Test
    public void aTimeZoneThatCannotBeReadShowsTheReadError() {
        openOverview();
        // Cut off after the overview has loaded, so only the time zone read fails.
        CleanerApi.disconnect(robo);
        host.click("Time zone");

        host.run(() -> ScreenHost.dialog() != null, 5000);
        assertEquals("Could not load the cleaner's settings.", ScreenHost.dialog().getContentView().getText().toString());
        // NEGATIVE closes the error and goes back to the overview.
        host.press(DialogAction.NEGATIVE);
        host.run(() -> host.texts().contains("Firmware"), 3000);
        assertTrue(host.texts().contains("Firmware"));
    }

    @Test
    public void aRemovedCleanerIsUnlinkedAndGoneFromTheSettingsList() {
        // Added before Settings opens, so its row is listed.
        harness.cloud.addAppliance(EMAIL, "5E0000000002", "Second", "cleaner");
        host.settings(harness);
        host.click("Second");
        host.run(() -> host.texts().contains("Delete cleaner"), 5000);

        host.click("Delete cleaner");
        // Confirms the delete in the dialog.
        host.press(DialogAction.POSITIVE);

        // After the delete the app shows the select screen with the remaining cleaner.
        host.run(host.shows(CleanerSelectActivity.class, "Robo"), 8000);
        assertFalse(harness.cloud.appliances.containsKey("5E0000000002"));
        assertFalse(host.texts().contains("Second"));
        host.click("Robo");
        // After choosing Robo, settings goes home again and reopens Settings.
        host.settings(harness);
        // The list now holds only Robo and its connection state, between the account and the add
        // row.
        assertEquals(Arrays.asList("Settings", EMAIL, "Robo", "Connected", "Add a cleaner", "About"), host.texts());
    }
}
