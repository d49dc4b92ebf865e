package nl.daldevio.android.cleaner.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import nl.daldevio.android.cleaner.AppHarness;
import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.home.HomeActivity;
import nl.daldevio.android.cleaner.select.CleanerSelectActivity;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.activity.CleanerSetupActivity;
import nl.daldevio.android.cleaner.util.Utils;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;

import static nl.daldevio.android.cleaner.AppHarness.CLEANER;
import static nl.daldevio.android.cleaner.AppHarness.EMAIL;
import static nl.daldevio.android.cleaner.AppHarness.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The boot's routes from MainActivity (no account and a linked cleaner: AppStartTest), and the
 * hand-over link that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class BootRoutingTest {

    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() {
        harness.close();
    }

    /** Boots MainActivity and gives the screen it asks for next (cleaner select and set-up are not started here). */
    static String route() {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        AppHarness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        // getNextStartedActivity takes the intent off the queue, so a second route call in the
        // same test sees only its own boot.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** Boots MainActivity and waits for its dialog. */
    private static MaterialDialog bootToDialog() {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline here means no active network at all.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void anAccountWithoutSelectedCleanerGoesToCleanerSelect() {
        harness.accountWithCleaner();
        // A null identifier means the phone has no selected cleaner.
        AppHarness.storeAccount(null);
        assertEquals(CleanerSelectActivity.class.getName(), route());
    }

    @Test
    public void aCleanerGoneFromTheAccountLeadsToTheSameChoice() {
        harness.accountWithCleaner();
        // An identifier the account does not hold leads to the same route as none.
        AppHarness.storeAccount("5E0000000000");
        assertEquals(CleanerSelectActivity.class.getName(), route());
        // With every appliance gone from the cloud there is nothing to select, so the boot goes to
        // set-up instead.
        harness.cloud.appliances.clear();
        assertEquals(CleanerSetupActivity.class.getName(), route());
    }

    @Test
    public void offlineTheBootShowsTheConnectionErrorAndRetries() {
        harness.accountWithCleaner();
        AppHarness.storeAccount(CLEANER);
        setOnline(false);
        MaterialDialog dialog = bootToDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_internet_connection_error), dialog.getTitleView().getText().toString());
        // The negative button reads Back, and the positive button retries.
        assertEquals("Back", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        setOnline(true);
        // A retry after going online lets the boot finish at home.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHarness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginErrorShowsItsDialog() {
        // The cloud holds the account with a different password hash, so the stored login is
        // rejected.
        harness.cloud.addAccount(EMAIL, Utils.getPasswordHash("another"), "Test User");
        AppHarness.storeAccount(CLEANER);
        MaterialDialog dialog = bootToDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_error_message), dialog.getContentView().getText().toString());
    }

    @Test
    public void theHandOverLinkStoresTheAccountAndBootsWithIt() {
        harness.accountWithCleaner();
        // The link carries the password as the hash Utils makes, plus the cleaner identifier; no
        // account is stored beforehand.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cleaner://open?username=" + EMAIL + "&password=" + Utils.getPasswordHash(PASSWORD) + "&identifier=" + CLEANER));
        Activity screen = AppHarness.boot(link, 30000);
        assertTrue(screen instanceof HomeActivity);
        assertTrue(AppHarness.texts(screen.getWindow().getDecorView()).contains("Robo"));
        // The username from the link is now in the app's settings.
        assertEquals(EMAIL, App.getInstance().getSettings().getUsername());
    }

    @Test
    public void theHandOverLinkWithOnlyAnIdentifierSwitchesTheCleaner() {
        harness.accountWithCleaner();
        harness.cloud.addAppliance(EMAIL, "5E0000000002", "Dusty", "cleaner");
        AppHarness.storeAccount(CLEANER);
        // A link with only an identifier keeps the stored account and selects the cleaner Dusty.
        Activity screen = AppHarness.boot(new Intent(Intent.ACTION_VIEW, Uri.parse("cleaner://open?identifier=5E0000000002")), 30000);
        assertTrue(AppHarness.texts(screen.getWindow().getDecorView()).contains("Dusty"));
        assertEquals("5E0000000002", App.getInstance().getSettings().getGatewayIdentifier());
        assertEquals(EMAIL, App.getInstance().getGatewayConnection().getUsername());
    }

    private static BootTask bootTask(GatewayConnection connection) {
        return new BootTask(connection) {
            // The callbacks are empty, so only the connection that doInBackground returns is
            // observed.
            @Override protected void onValidGatewayConnection(GatewayConnection gatewayConnection) { }
            @Override protected void onLoginError(Exception exception) { }
            @Override protected void onGatewayConfigError(ConfigError errorID) { }
        };
    }

    /** A boot task made while another is pending leaves that one its own connection. */
    @Test
    public void eachBootTaskWorksOnItsOwnConnection() {
        GatewayConnection first = new GatewayConnection(EMAIL, "hash", CLEANER, "http://first", "token");
        BootTask task = bootTask(first);
        bootTask(new GatewayConnection(EMAIL, "hash", "5E0000000002", "http://second", "token"));
        // doInBackground runs directly on the test thread; the second task must not have replaced
        // the first task's connection.
        assertSame(first, task.doInBackground());
    }
}
