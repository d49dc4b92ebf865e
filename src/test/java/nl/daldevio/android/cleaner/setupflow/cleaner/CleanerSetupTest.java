/*
 * Walks through adding a cleaner screen by screen under Robolectric. start, next and back play
 * Android's activity stack by hand and keep each screen's ActivityController in screens, so a
 * screen can be paused, resumed or destroyed as others cover and uncover it. host publishes the
 * set-up's services for binding, joins and location set the phone's Wi-Fi and location, and await
 * moves the main looper on in 50 ms steps until a condition holds. The two long tests follow the
 * hotspot path and the EspTouch path against harness.cloud and a StandInCleaner. Shorter tests
 * cover a retry, cancelling, a late rename failure and the hotspot search timer.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import nl.daldevio.android.cleaner.AppHarness;
import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.main.MainActivity;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.devicelink.AdHocDeviceLinkService;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.CleanerWifiConfigurationService;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationOperation;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.activity.CleanerEspSetupActivity;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.CleanerEspSetupService;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.activity.CleanerSetupActivity;
import nl.daldevio.android.cleaner.ui.HWEditText;
import nl.daldevio.android.cleaner.util.Utils;
import nl.daldevio.android.link.library.base.HostSetting;
import nl.daldevio.android.link.library.deviceconfig.ConfigurationRequest;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import standin.device.StandInCleaner;
import standin.device.StandInCleanerNamespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a cleaner as a person does it, from cleaner select's add row or from the boot of an
 * account without a cleaner, against the stand-in cloud and the stand-in cleaner; Robolectric's
 * Wi-Fi shadows play the phone's Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanerSetupTest {

    /**
     * Identifier of the cleaner being added, built by StandInCleaner.hex from its MAC. It is the
     * cloud's device and appliance key and the gateway identifier the set-up should end with.
     */
    private static final String NEW_CLEANER = StandInCleaner.hex(StandInCleaner.MAC);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow is the phone's Wi-Fi: joins sets its connection info, the hotspot test sets its
     * scan results, and the set-up's join request is read back from it.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Live screens and their controllers. start adds an entry, back removes and destroys it, and
     * next, back and away look the controller up. A screen not opened through start has no entry,
     * and these helpers cannot pause or resume it.
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        // frames come as the clock moves on, so the spinners' endless animations let the looper idle
        ShadowChoreographer.setPaused(true);
        // Every test begins on HomeNetwork at 2412 MHz, a 2.4 GHz channel.
        joins("HomeNetwork", 2412);
    }

    @After
    public void tearDown() {
        harness.cloud.stop();
    }

    @Test
    public void addsACleanerThroughItsHotspotAndCleanerSelectMakesItActive() throws Exception {
        InetAddress localhost = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system pick a free port, which httpPort() reads back for the base URL.
        StandInCleaner cleaner = new StandInCleaner(localhost).startHttp(new InetSocketAddress(localhost, 0));
        // Sends the configuration requests to the StandInCleaner. The finally block sets the URL
        // back to the ConfigurationRequest.BASE_URL constant, so later tests start from it again.
        HostSetting.set(ConfigurationRequest.BASE_URL, "http://127.0.0.1:" + cleaner.httpPort() + "/");
        try {
            harness.cloud.addAccount(AppHarness.EMAIL, Utils.getPasswordHash(AppHarness.PASSWORD), "Test User");
            harness.cloud.addAppliance(AppHarness.EMAIL, "5E0000000001", "Robo", "cleaner");
            // Gives the cloud a device record for the new cleaner with its link password; the
            // appliance entry under the same key is what the end of the test reads the name from.
            harness.cloud.addDevice(NEW_CLEANER, StandInCleaner.hex(StandInCleaner.LINK_PASSWORD));
            AppHarness.storeAccount(null);
            // location access was allowed before, but location is off; the cleaner's hotspot is in reach
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            location(false);
            ScanResult hotspot = new ScanResult();
            hotspot.SSID = CleanerWifiConfigurationService.CONFIG_WIFI_SSID;
            shadowOf(wifi).setScanResults(Collections.singletonList(hotspot));
            // The hotspot path binds to both of these services, so they must be published before
            // the first screen starts.
            host(CleanerWifiConfigurationService.class);
            host(AdHocDeviceLinkService.class);

            Activity main = start(new Intent(app, MainActivity.class));
            Activity select = next(main);
            // With Robo already on the account, MainActivity opens cleaner select, and its add row
            // starts the set-up.
            tap(select, R.string.label_add_cleaner);
            Activity setup = next(select);
            tap(setup, R.string.next);
            Activity adHoc = next(setup);
            tap(adHoc, R.string.next);
            // Permission is granted but location is off, so this page asks to turn it on. Next
            // opens the system's location settings, checked through the next started activity.
            see(adHoc, R.string.setup_cleaner_location_disabled);
            tap(adHoc, R.string.next);
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
            // Location comes on while the screen is paused, as if turned on in the system's
            // settings, so the screen finds it on when it resumes.
            away(adHoc, () -> location(true));
            // WifiUtils asks the phone to join the hotspot; Android tells when it is on it
            assertTrue(await(() -> shadowOf(wifi).getLastEnabledNetwork() != null, 30000));
            // Android reports the phone on the hotspot's SSID at 2.4 GHz, which lets the set-up go
            // on to ask the cleaner for its networks.
            joins(CleanerWifiConfigurationService.CONFIG_WIFI_SSID, 2412);
            // the list of the cleaner's networks is asked for again and again, but not while the person is away
            see(adHoc, "HomeNetwork");
            // The second before the count lets a request that is already on its way finish. Over
            // the next two seconds of pause the count must not move.
            screens.get(adHoc).pause();
            await(() -> false, 1000);
            int asked = cleaner.networkListRequests;
            await(() -> false, 2000);
            assertEquals(asked, cleaner.networkListRequests);
            screens.get(adHoc).resume();
            // Choosing the network shows a loading dialog. Next with no password gives the invalid
            // password message on the page itself, and by then the loading dialog is no longer
            // showing.
            tap(adHoc, "HomeNetwork");
            dialog(R.string.loading);
            tap(adHoc, R.string.next);
            see(adHoc, R.string.dialog_title_invalid_password);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            type(adHoc, R.id.passwordWifiSetup, "secret");
            // the cleaner does not answer at first: off its network, back to the instructions, and again
            HostSetting.set(ConfigurationRequest.BASE_URL, "http://127.0.0.1:1/");
            tap(adHoc, R.string.next);
            see(adHoc, R.string.setup_cleaner_enable_setup_mode_title);
            // After the failure the process is bound to no network, so its traffic no longer goes
            // through the cleaner's network.
            assertNull(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getBoundNetworkForProcess());
            // The working URL comes back before Next, so the second try reaches the cleaner.
            HostSetting.set(ConfigurationRequest.BASE_URL, "http://127.0.0.1:" + cleaner.httpPort() + "/");
            tap(adHoc, R.string.next);
            // The ad hoc screen has to finish; its result goes to setup, which then shows the name
            // step.
            back(adHoc, setup);
            // The cleaner received the home network's name and the password typed.
            assertEquals("HomeNetwork", cleaner.joinedSsid);
            assertEquals("secret", cleaner.joinedPassword);

            // Two letters are refused as too short. The same letters with a space on each side get
            // a different dialog, the incorrect name one, so they pass the length check but fail
            // another.
            type(setup, R.id.nameEditText, "ab");
            tap(setup, R.string.next);
            tap(dialog(R.string.setup_cleaner_name_too_short), R.string.dialog_close);
            type(setup, R.id.nameEditText, " ab ");
            tap(setup, R.string.next);
            tap(dialog(R.string.setup_cleaner_incorrect_name), R.string.dialog_close);
            // Back on the name step leads to the intro, and Next returns to the name step.
            setup.onBackPressed();
            see(setup, R.string.setup_cleaner_intro_description);
            tap(setup, R.string.next);
            type(setup, R.id.nameEditText, "Kitchen");
            tap(setup, R.string.next);
            tap(setup, R.string.setup_cleaner_success_button);
            back(setup, select);
            // Once setup has handed its result back, cleaner select opens one more screen, and
            // that one opens the home that shows the new name.
            Activity home = next(next(select));
            see(home, "Kitchen");
            // The name reached the cloud's appliance record for the new cleaner.
            assertEquals("Kitchen", harness.cloud.appliances.get(NEW_CLEANER).name);
        } finally {
            cleaner.stop();
            HostSetting.set(ConfigurationRequest.BASE_URL, ConfigurationRequest.BASE_URL);
        }
    }

    @Test
    public void addsTheCleanerByEspTouchWhenItsHotspotIsNotFound() throws Exception {
        // The namespace runs for the whole test and closes when the try ends, even if an assertion
        // fails.
        try (StandInCleanerNamespace ignored = StandInCleanerNamespace.start()) {
            harness.cloud.addAccount(AppHarness.EMAIL, Utils.getPasswordHash(AppHarness.PASSWORD), "Test User");
            harness.cloud.addDevice(NEW_CLEANER, StandInCleaner.hex(StandInCleaner.LINK_PASSWORD));
            AppHarness.storeAccount(null);
            host(CleanerWifiConfigurationService.class);
            host(AdHocDeviceLinkService.class);
            // The EspTouch path binds to its own service as well, so it is published with the two
            // hotspot ones.
            host(CleanerEspSetupService.class);

            Activity main = start(new Intent(app, MainActivity.class));
            // No cleaner is stored for the account, so MainActivity opens the set-up directly,
            // with no cleaner select in between.
            Activity setup = next(main);
            tap(setup, R.string.next);
            Activity adHoc = next(setup);
            tap(adHoc, R.string.next);
            // Location permission was never granted in this test, so the page asks for it;
            // allowLocation answers the request the screen made.
            see(adHoc, R.string.setup_cleaner_location_permission_description);
            tap(adHoc, R.string.next);
            allowLocation(adHoc);
            // no hotspot in sight for the service's 30 s: the page to connect by hand
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            tap(adHoc, R.string.setup_cleaner_manual_connect_wifi_settings_button);
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
            // Wi-Fi goes off while the person is in the Wi-Fi settings. Could not find network
            // then ends the ad hoc screen, and setup goes on to the EspTouch screen.
            away(adHoc, () -> wifi.setWifiEnabled(false));
            tap(adHoc, R.string.setup_cleaner_manual_connect_could_not_find_network);
            back(adHoc, setup);

            Activity esp = next(setup);
            // Enable turns Wi-Fi on again, and the screen shows it as enabled.
            tap(esp, R.string.enable);
            see(esp, R.string.enabled);
            // At 5180 MHz, a 5 GHz channel, EspTouch is refused. Moving back to 2412 MHz brings
            // the password page for HomeNetwork.
            joins("HomeNetwork", 5180);
            see(esp, R.string.setup_cleaner_esptouch_5ghz_not_supported_title);
            joins("HomeNetwork", 2412);
            String passwordPage = app.getString(R.string.setup_cleaner_fill_in_wifi_password_title, "HomeNetwork");
            see(esp, passwordPage);
            // Next with the password field still empty stays on the password page.
            tap(esp, R.string.next);
            see(esp, passwordPage);
            type(esp, R.id.passwordWifiSetup, "secret");
            tap(esp, R.string.next);
            back(esp, setup);
            see(setup, R.string.setup_cleaner_set_name_title);
            // The gateway connection now points at the new cleaner, and the cloud lists the
            // account's e-mail as its owner.
            assertEquals(NEW_CLEANER, App.getInstance().getGatewayConnection().getIdentifier());
            assertEquals(AppHarness.EMAIL, harness.cloud.appliances.get(NEW_CLEANER).owner);

            // the cloud cannot be reached to save the name: Skip keeps the cleaner as it is
            harness.cloud.stop();
            type(setup, R.id.nameEditText, "Kitchen");
            tap(setup, R.string.next);
            // Saving fails and gives the save error dialog; Skip goes on to the success page
            // without a name.
            tap(dialog(R.string.dialog_save_error_message), R.string.dialog_skip);
            tap(setup, R.string.setup_cleaner_success_button);
            // Setup finishes with RESULT_OK and puts the added cleaner, as an AuthGatewayModel,
            // under SETUP_CLEANER_RESULT.
            assertTrue(setup.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
            AuthGatewayModel added = (AuthGatewayModel) shadowOf(setup).getResultIntent().getSerializableExtra(CleanerSetupActivity.SETUP_CLEANER_RESULT);
            assertEquals(NEW_CLEANER, added.getIdentifier());
            assertEquals(NEW_CLEANER, App.getInstance().getSettings().getGatewayIdentifier());
            // The name stays null in the cloud because the save never got through.
            assertNull(harness.cloud.appliances.get(NEW_CLEANER).name);
        }
    }

    @Test
    public void espTouchOffersRetryAfterAnErrorAndFindsACleanerLinkedBefore() throws Exception {
        try (StandInCleanerNamespace ignored = StandInCleanerNamespace.start()) {
            // the stand-in device is the account's cleaner already, but the cloud does not know it yet
            harness.accountWithCleaner();
            AppHarness.storeAccount(AppHarness.CLEANER);
            host(CleanerEspSetupService.class);
            Activity esp = start(new Intent(app, CleanerEspSetupActivity.class));
            tap(esp, R.string.setup_cleaner_location_permission_button);
            allowLocation(esp);
            type(esp, R.id.passwordWifiSetup, "secret");
            tap(esp, R.string.next);
            // Searches the whole window for the error title for up to 90 s; the EspTouch round can
            // only end there while the cloud has no device record.
            assertTrue(await(() -> find(esp.getWindow().getDecorView(), app.getString(R.string.setup_cleaner_error_title)) != null, 90000));
            tap(esp, R.string.dialog_retry);

            // With the device record added, the retry finishes, and the result names
            // AppHarness.CLEANER, the cleaner the account already has, not NEW_CLEANER.
            harness.cloud.addDevice(NEW_CLEANER, StandInCleaner.hex(StandInCleaner.LINK_PASSWORD));
            type(esp, R.id.passwordWifiSetup, "secret");
            tap(esp, R.string.next);
            assertTrue(await(esp::isFinishing, 90000));
            assertEquals(CleanerEspSetupActivity.RESULT_OK_ESP_SETUP, shadowOf(esp).getResultCode());
            AuthGatewayModel found = (AuthGatewayModel) shadowOf(esp).getResultIntent().getSerializableExtra(CleanerEspSetupActivity.ESP_RESULT_CLEANER_KEY);
            assertEquals(AppHarness.CLEANER, found.getIdentifier());
        }
    }

    @Test
    public void espSetUpWithoutAnAccountOrItsServiceClosesWithoutACrash() {
        // No account is stored yet, so the EspTouch screen finishes as soon as it is set up.
        ActivityController<CleanerEspSetupActivity> noAccount = Robolectric.buildActivity(CleanerEspSetupActivity.class).setup();
        assertTrue(noAccount.get().isFinishing());
        noAccount.pause();
        // the network's password came with the start: the link waits for the service, and back before it is bound cancels
        AppHarness.storeAccount(null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        location(true);
        // Robolectric refuses the bind to CleanerEspSetupService, so the screen below can never
        // get its service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CleanerEspSetupService.class));
        Intent intent = new Intent(app, CleanerEspSetupActivity.class)
                .putExtra(CleanerEspSetupActivity.SSID_TO_CONNECT_TO, "HomeNetwork")
                .putExtra(CleanerEspSetupActivity.PASSWORD_FOR_WI_FI, "secret");
        // Location is granted and on, and the SSID and password come in the intent, so the screen
        // starts the link right away and waits for the service.
        Activity esp = Robolectric.buildActivity(CleanerEspSetupActivity.class, intent).setup().get();
        esp.onBackPressed();
        assertEquals(CleanerEspSetupActivity.RESULT_CANCELED_ESP_SETUP, shadowOf(esp).getResultCode());
    }

    @Test
    public void aRenameThatFailsAfterTheSetUpIsLeftShowsNothing() {
        harness.accountWithCleaner();
        AppHarness.storeAccount(AppHarness.CLEANER);
        // Opened directly, not through next, so the screen is in screens and can be destroyed
        // later.
        CleanerSetupActivity setup = (CleanerSetupActivity) start(new Intent(app, CleanerSetupActivity.class));
        AuthGatewayModel cleaner = new AuthGatewayModel();
        cleaner.setIdentifier(AppHarness.CLEANER);
        // setLinkedGateway and resumeSetup carry the set-up on with the account's cleaner as the
        // linked one, so the name field is there to type into.
        setup.setLinkedGateway(cleaner);
        setup.resumeSetup();
        type(setup, R.id.nameEditText, "Kitchen");
        harness.cloud.stop();
        tap(setup, R.string.next);
        // The screen is destroyed while the rename request is still out. The two seconds that
        // follow let its failure arrive to the destroyed screen; the test passes if nothing
        // throws.
        screens.remove(setup).pause().stop().destroy();
        await(() -> false, 2000);
    }

    @Test
    public void aNewSearchForTheHotspotGetsItsFullTime() {
        // Each setOperation call below is made on this service object directly; nothing binds to
        // it.
        CleanerWifiConfigurationService wifiSetUp = Robolectric.setupService(CleanerWifiConfigurationService.class);
        wifiSetUp.setOperation(WifiConfigurationOperation.MODE_CONNECT_TO_DEVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        wifiSetUp.setOperation(WifiConfigurationOperation.IDLE);
        // Going IDLE and back starts a new search. Forty seconds pass in all, but only twenty
        // since this restart, and the operation must still be connecting.
        wifiSetUp.setOperation(WifiConfigurationOperation.MODE_CONNECT_TO_DEVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(WifiConfigurationOperation.MODE_CONNECT_TO_DEVICE, wifiSetUp.getOperation());
    }

    // ---- the phone's part: Android and the person using it ----

    /** Android runs a service the set-up starts, and hands it to whoever binds to it. */
    private void host(Class<? extends Service> type) {
        // setupService creates and starts the service. The binder from onBind is then what any
        // bind for this service's intent receives.
        Service service = Robolectric.setupService(type);
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        // a client that unbinds is not told the service is gone: it still runs
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** The phone is on the network, as Android announces it. */
    private void joins(String ssid, int frequency) {
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        // The BSSID is chosen by band, one value above 5000 MHz and another below.
        shadowOf(info).setBSSID(frequency > 5000 ? "02:00:00:00:00:05" : "02:00:00:00:00:02");
        // The network id is the SSID's length, so HomeNetwork gets 11 and SSIDs of other lengths
        // get other ids.
        shadowOf(info).setNetworkId(ssid.length());
        shadowOf(info).setFrequency(frequency);
        shadowOf(wifi).setConnectionInfo(info);
        // The CONNECTIVITY_ACTION broadcast is what tells the app's receivers that the connection
        // info changed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void location(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
    }

    /** Android asks for the location access the screen requested, and the person allows it. */
    private void allowLocation(Activity screen) {
        // The screen's last permission request must ask for coarse location first. While the
        // screen is paused, the permission is granted and the screen gets one granted result, as
        // after Android's own dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        away(screen, () -> {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        });
    }

    /** The person leaves the screen for a while (to the system's settings) and comes back. */
    private void away(Activity screen, Runnable meanwhile) {
        // The change runs while the screen is paused, after 300 ms of looper time, so the screen
        // meets it in onResume as it would on coming back from the system's settings.
        screens.get(screen).pause();
        await(() -> false, 300);
        meanwhile.run();
        screens.get(screen).resume();
    }

    private Activity start(Intent intent) {
        try {
            // The intent must name its component, because the class is loaded from it. This lets
            // next start whatever screen the app asked for.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the screen through create, start and resume and makes it visible
            // before it is recorded.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screens.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the screen to open another one, which covers it. */
    private Activity next(Activity current) {
        // peek only looks. getNextStartedActivity then takes the intent off the queue, so the next
        // call waits for a new start and does not see this one again.
        assertTrue("nothing opened from " + current, await(() -> shadowOf(app).peekNextStartedActivity() != null, 30000));
        Intent intent = shadowOf(app).getNextStartedActivity();
        screens.get(current).pause();
        return start(intent);
    }

    /** Waits for the screen to finish, hands its result to the screen that opened it and shows that one again. */
    private void back(Activity done, Activity to) {
        assertTrue(done + " did not finish", await(done::isFinishing, 90000));
        // The result goes back with the finished screen's own intent, its result code and its
        // result data, as onActivityResult would get them on a phone.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        screens.remove(done).pause().stop().destroy();
        screens.get(to).resume();
    }

    /** Runs the main looper, its clock moving on, until the condition holds or the time is up. */
    private static boolean await(Callable<Boolean> condition, long millis) {
        // The deadline is in real time. The condition is checked first, so one that already holds
        // returns at once without moving the clock. Each round moves the looper's clock 50 ms and
        // sleeps 10 ms so other threads, such as HTTP or the services, can work; the looper's time
        // therefore runs ahead of real time. await(() -> false, 1000) returns false after about a
        // real second. Any exception from the condition or the sleep comes out wrapped in a
        // RuntimeException.
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static View find(View view, String text) {
        // A view that is not visible hides everything under it, so text on a hidden page is never
        // found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly; a TextView whose text only contains it does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition makes a plain view run no rounds.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View see(Object screen, String text) {
        // Takes an Activity, searched through its window's decor view, or a View such as the one
        // dialog returns.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        assertTrue(text + " is not shown", await(() -> find(root, text) != null, 30000));
        // The search runs again once the wait is over to return the view found.
        return find(root, text);
    }

    private View see(Object screen, int text) {
        return see(screen, app.getString(text));
    }

    /** The dialog that is up, once it says the text. */
    private View dialog(int text) {
        // Waits until the latest dialog is showing and says the text, then returns its decor view
        // so tap and see search inside the dialog and not the screen below.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(text)) != null, 30000));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void tap(Object screen, String text) {
        View view = see(screen, text);
        // The text often sits on a child of the clickable row or button, so the tap goes to the
        // first clickable ancestor. If there is none, it reaches the top of the tree and clicks
        // that view.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private void tap(Object screen, int text) {
        tap(screen, app.getString(text));
    }

    private static void type(Activity screen, int field, String text) {
        // Waits up to 30 s for the field, then sets the text on the HWEditText's inner input view;
        // a field of any other type fails the cast.
        assertTrue(await(() -> screen.findViewById(field) != null, 30000));
        ((HWEditText) screen.findViewById(field)).getTextInputView().setText(text);
    }
}
