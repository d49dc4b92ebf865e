/*
 * Runs a multi-page setup flow that links a cleaner to the user's account over the cleaner's own
 * Wi-Fi network, starting from a link challenge passed in the launch intent. On each resume it
 * starts and binds a Wi-Fi configuration service and a device link service, and it listens for
 * their local broadcasts. resumeSetup is the central decision point: it picks the page from
 * permission state, the chosen network and password, whether the phone is on the cleaner's
 * network, pairing mode and the link service's live status. AdHocSetupFlow maps each
 * AdHocSetupStatus to a fragment and a previous/next status for page loading and back navigation.
 * The activity finishes with RESULT_AD_HOC_OK and the linked AuthGatewayModel when one was
 * received, and otherwise with RESULT_AD_HOC_FAILED or RESULT_CANCELED.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.WindowManager;

import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.setupflow.base.BaseSetupConnectActivity;
import nl.daldevio.android.cleaner.setupflow.base.BaseSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.base.SetupFlowFragmentMap;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment.AdHocAccountLinkProgressFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment.AdHocConnectingAdHocFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment.AdHocCouldNotConnectFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment.AdHocInstructionsFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment.AdHocManualConnectFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment.AdHocPasswordWifiFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment.AdHocPermissionFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.fragment.AdHocSelectNetworkFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.devicelink.AdHocDeviceLinkService;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.devicelink.AdHocDeviceLinkServiceBinder;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.devicelink.AdHocDeviceLinkServiceStatus;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.CleanerWifiConfigurationService;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationHandler;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationListener;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationOperation;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationProgress;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationResult;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment.SetupCleanerWiFiCredentialsFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.main.fragment.MainSetupCleanerIntroFragment;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiNetwork;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

/**
 *
 * Custom setup flow for ad hoc wifi mode (no esp)
 *
 */
public class AdHocSetupActivity extends BaseSetupConnectActivity implements ICleanerAdHocSetupHandler, WifiConfigurationHandler, WifiConfigurationListener {


    /**
     * Request code for callers that start this activity for a result; nothing in this class reads
     * it.
     */
    public final static int REQUEST_SETUP_AD_HOC = 2;
    /**
     * Failure result code, set by end when no linked cleaner has been stored and by
     * adHocCleanerNotFound.
     */
    private static final int RESULT_AD_HOC_FAILED = 1;
    /**
     * Success result code, set by end together with the linked cleaner under
     * AD_HOC_RESULT_CLEANER_KEY.
     */
    public final static int RESULT_AD_HOC_OK = 2;
    /**
     * Extra key that the launching intent must carry; when it is absent, onCreate ends the
     * activity at once with RESULT_AD_HOC_FAILED.
     */
    public static final String DEVICE_LINK_CHALLENGE_KEY = "linkChallenge";
    public static final String AD_HOC_RESULT_CLEANER_KEY = "cleaner_result";
    private final static String TAG = AdHocSetupActivity.class.getSimpleName();
    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back; this key
     * holds the whole serialized WifiNetwork, not only its name.
     */
    private static final String SAVE_STATE_WIFI_NETWORK = "wifi_network_name";
    private static final String SAVE_STATE_MAC_ADDRESS = "mac_address";
    private static final String SAVE_STATE_DEVICE_LINK_CHALLENGE = "device_link_challenge";
    private static final String SAVE_STATE_DEVICE_LINK_CHALLENGE_RESPONSE = "device_link_challenge_response";
    private static final String SAVE_STATE_WIFI_MANUALLY = "wifi_manually";
    /**
     * Page most recently passed to loadCleanerSetupPage; back() looks up its previous page in
     * setupFlow. It is kept apart from the status field, which only setCurrentSetupStatus writes.
     */
    private AdHocSetupStatus currentPage = AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS;

    /**
     * Password for the chosen home network; resumeSetup shows the credentials page while it is
     * null and starts linking once it is set. It is not part of the saved instance state.
     */
    private String wifiPassword;
    /**
     * Home network chosen by the user; while it is null and the phone is on the cleaner's network,
     * resumeSetup shows the network selection page.
     */
    private WifiNetwork network;
    private String macAddress;
    /**
     * Last result from the Wi-Fi service; a non-null value other than CONNECTED sends resumeSetup
     * to a failure page once pairing mode is off.
     */
    private WifiConfigurationResult lastWifiResult;
    private CleanerWifiConfigurationService wifiConfigurationService;
    private AdHocDeviceLinkService adHocDeviceLinkService;
    /**
     * Challenge from the launch intent (or from saved state), passed to the link task in
     * linkCleanerToAccount.
     */
    private String accountDeviceChallenge;
    private boolean goBack;
    /**
     * Every resumeSetup branch except the one driven by an active link service status requires
     * this flag; while it is false, the instructions page is shown. Link errors reset it to make
     * the user start over.
     */
    private boolean instructionsSeen;
    /**
     * Set by connectToConfigurationNetwork and cleared on Wi-Fi connection errors; while it is
     * set, resumeSetup shows the connecting page instead of asking for a new connection.
     */
    private boolean pairingMode;
    /**
     * Set by linkCleanerToAccount and cleared by resetService, so resumeSetup starts the link task
     * only once per attempt.
     */
    private boolean isLinkingCleaner;
    private GatewayConnection connection;
    /**
     * Status last handled by actOnLinkServiceStatus; resumeSetup and setCurrentSetupStatus read
     * the live value from the service instead.
     */
    private AdHocDeviceLinkServiceStatus serviceStatus = null;
    private boolean openedManualWifiSettings; //If the user has already been sent to manually setup wifi
    /**
     * Bind flags that onPause checks so each connection is unbound only when bindService reported
     * success.
     */
    private boolean boundToWifiService = false;
    private boolean boundToAdHocService;
    /**
     * Listener set through setConfigurationListener; while it is null, wifiReceiver drops every
     * broadcast, so onWifiConfigurationResult does not run and lastWifiResult and pairing mode
     * stay unchanged.
     */
    private WifiConfigurationListener wifiConfigurationListener;
    private String deviceLinkChallengeResponse;
    /**
     * Cleaner received from the link service's result broadcast; end reports success only when
     * this is non-null.
     */
    private AuthGatewayModel linkedCleaner;
    /**
     * Last value given to setCurrentSetupStatus; it is assigned after that method's switch, so
     * nested calls inside the switch are overwritten by the outer value.
     */
    private AdHocSetupStatus status;


    /**
     * Each entry holds the previous status, a fragment instance and the next status. The fragment
     * instances are created once with the map, so the identity check in loadCleanerSetupPage
     * compares against these same objects. For example, INPUT_WI_FI_CREDENTIALS goes back to
     * SELECT_WIFI_NETWORK, and most other pages go back to the instructions.
     */
    private class AdHocSetupFlow extends SetupFlowFragmentMap<AdHocSetupStatus> {
        public AdHocSetupFlow() {

            // No previous page, so back() on the instructions reaches its pop or finish branches
            // instead of loading another page.
            put(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS, new FragmentMapEntry(null, new AdHocInstructionsFragment(), AdHocSetupStatus.CONNECTING_TO_CLEANER_AD_HOC));

            // ENABLE_WI_FI and LOCATION_SETTINGS_INCORRECT use the same fragment class, but each
            // entry gets its own instance.
            put(AdHocSetupStatus.ENABLE_WI_FI, new FragmentMapEntry(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS, new MainSetupCleanerIntroFragment(), AdHocSetupStatus.CONNECTING_TO_CLEANER_AD_HOC));
            put(AdHocSetupStatus.REQUEST_LOC_PERMISSION_FOR_SSID, new FragmentMapEntry(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS, new AdHocPermissionFragment(), AdHocSetupStatus.CONNECTING_TO_CLEANER_AD_HOC));
            put(AdHocSetupStatus.LOCATION_SETTINGS_INCORRECT, new FragmentMapEntry(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS, new MainSetupCleanerIntroFragment(), AdHocSetupStatus.CONNECTING_TO_CLEANER_AD_HOC));

            put(AdHocSetupStatus.CONNECTING_TO_CLEANER_AD_HOC, new FragmentMapEntry(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS, new AdHocConnectingAdHocFragment(), AdHocSetupStatus.SELECT_WIFI_NETWORK));
            put(AdHocSetupStatus.CONNECTING_FAILED, new FragmentMapEntry(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS, new AdHocCouldNotConnectFragment(), AdHocSetupStatus.CONNECTING_TO_CLEANER_AD_HOC));
            put(AdHocSetupStatus.MANUAL_CONNECT_TO_CLEANER, new FragmentMapEntry(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS, new AdHocManualConnectFragment(), AdHocSetupStatus.SELECT_WIFI_NETWORK));
            put(AdHocSetupStatus.SELECT_WIFI_NETWORK, new FragmentMapEntry(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS, new AdHocSelectNetworkFragment(), AdHocSetupStatus.INPUT_WI_FI_CREDENTIALS));
            put(AdHocSetupStatus.INPUT_WI_FI_CREDENTIALS, new FragmentMapEntry(AdHocSetupStatus.SELECT_WIFI_NETWORK, new AdHocPasswordWifiFragment(), AdHocSetupStatus.LINKING_DEVICE_TO_ACCOUNT));
            // Final page with no next status; leaving it goes through end or back.
            put(AdHocSetupStatus.LINKING_DEVICE_TO_ACCOUNT, new FragmentMapEntry(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS, new AdHocAccountLinkProgressFragment(), null));
        }
    }




    /**
     * Built during field initialisation, before onCreate, so every page fragment exists before the
     * first transaction.
     */
    private AdHocSetupFlow setupFlow = new AdHocSetupFlow();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The challenge is read from the intent before saved state is restored, and the saved
        // challenge then replaces it on recreation.
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole setup; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setup_cleaner);

        //Intent with parameters to use to configure
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(DEVICE_LINK_CHALLENGE_KEY)) {
            accountDeviceChallenge = getIntent().getExtras().getString(DEVICE_LINK_CHALLENGE_KEY);
        }

        //If not - quit without a linked cleaner
        if (accountDeviceChallenge == null) {
            end(false);
            return;
        }

        // Supplies the username and hashed password that linkCleanerToAccount passes to the link
        // task.
        connection = App.getInstance().getGatewayConnection();

        if(savedInstanceState != null){
            network = (WifiNetwork) savedInstanceState.getSerializable(SAVE_STATE_WIFI_NETWORK);
            // The fallback is the field's current value, which is still null at this point, so a
            // missing key leaves it null.
            macAddress = savedInstanceState.getString(SAVE_STATE_MAC_ADDRESS, macAddress);
            accountDeviceChallenge = savedInstanceState.getString(SAVE_STATE_DEVICE_LINK_CHALLENGE);
            deviceLinkChallengeResponse = savedInstanceState.getString(SAVE_STATE_DEVICE_LINK_CHALLENGE_RESPONSE, deviceLinkChallengeResponse);
            openedManualWifiSettings = savedInstanceState.getBoolean(SAVE_STATE_WIFI_MANUALLY, false);
        } else{
            // Only a fresh start commits the first page; on recreation the fragment manager
            // restores the fragments it had.
            loadFirstPage();
        }
    }



    @Override
    protected void onPause(){
        // Receivers and bindings are released here and set up again in onResume. Both services
        // were also started with startService, so unbinding leaves them running and a link task in
        // progress continues.
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wifiReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adHocLinkReceiver);
        if(boundToWifiService){
            unbindService(wifiServiceConnection);
            boundToWifiService = false;
        }

        if(boundToAdHocService){
            unbindService(adHocServiceConnection);
            boundToAdHocService = false;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){
        // Saves the network, MAC address, challenge, challenge response and manual-Wi-Fi flag. The
        // password, pairing mode, instructions flag and linking flag are not saved, so they return
        // to their defaults after recreation.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(SAVE_STATE_WIFI_NETWORK, network);
        savedInstanceState.putString(SAVE_STATE_MAC_ADDRESS, macAddress);
        savedInstanceState.putSerializable(SAVE_STATE_DEVICE_LINK_CHALLENGE, accountDeviceChallenge);
        savedInstanceState.putString(SAVE_STATE_DEVICE_LINK_CHALLENGE_RESPONSE, deviceLinkChallengeResponse);
        savedInstanceState.putBoolean(SAVE_STATE_WIFI_MANUALLY, openedManualWifiSettings);
    }




    //Some observers to listen to service activity
    @Override
    protected void onResume() {
        // Registers the receivers first, so broadcasts caused by the bindings below are received.
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CleanerWifiConfigurationService.ACTION_CONFIG_OPERATION);
        filter.addAction(CleanerWifiConfigurationService.ACTION_CONFIG_PROGRESS);
        filter.addAction(CleanerWifiConfigurationService.ACTION_CONFIG_RESULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(wifiReceiver, filter);

        IntentFilter adHocFilter = new IntentFilter();
        adHocFilter.addAction(AdHocDeviceLinkService.CLEANER_AD_HOC_SETUP_STATUS_BROADCAST);
        LocalBroadcastManager.getInstance(this).registerReceiver(adHocLinkReceiver, adHocFilter);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Uses the importance of the first running process entry; services are started and bound,
        // and setup resumed, only when that value is foreground or lower (more important).
        // Otherwise only the receivers are registered.
        List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
        if(procInfo != null) {
            if(procInfo.get(0).importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Intent wifiIntent = new Intent(this, CleanerWifiConfigurationService.class);
                // Starting the service before binding keeps it alive when onPause unbinds.
                startService(wifiIntent);
                boundToWifiService = bindService(wifiIntent, wifiServiceConnection, Context.BIND_AUTO_CREATE);

                Intent adHocIntent = new Intent(this, AdHocDeviceLinkService.class);
                startService(adHocIntent);
                boundToAdHocService = bindService(adHocIntent, adHocServiceConnection, Context.BIND_AUTO_CREATE);

                // Binding is asynchronous, so on a first resume both service fields may still be
                // null here and getServiceStatus returns null. The adHoc connection callback later
                // triggers a status broadcast that calls resumeSetup again.
                resumeSetup();
            }
        }
    }

    /**
     * Decide what page to show if started/returned to activity
     */
    @Override
    public void resumeSetup(){

        // An active link service status other than READY takes precedence over every other
        // condition, including instructions not yet seen.
        if(AdHocDeviceLinkServiceStatus.READY != getServiceStatus() && getServiceStatus() != null) {
            Log.d(TAG, "ResumeSetup  - act on service");
            actOnLinkServiceStatus(getServiceStatus());
        } else if (havePermissionsAndCorrectSettings() && getWifiNetwork() == null && isConnectedToCleanerWifi() && instructionsSeen) {
            Log.d(TAG, "ResumeSetup  - connected to cleaner, go to wifi select");
            setCurrentSetupStatus(AdHocSetupStatus.SELECT_WIFI_NETWORK);
        } else if (havePermissionsAndCorrectSettings() && getWifiPassword() == null && isConnectedToCleanerWifi() && instructionsSeen) {
            Log.d(TAG, "ResumeSetup  - connected to cleaner, go to wifi select");
            setCurrentSetupStatus(AdHocSetupStatus.INPUT_WI_FI_CREDENTIALS);
        } else if (havePermissionsAndCorrectSettings() && getWifiPassword() != null && isConnectedToCleanerWifi() && !isLinkingCleaner && instructionsSeen) {
            Log.d(TAG, "ResumeSetup  - connected to cleaner, go to wifi select");
            linkCleanerToAccount();
        } else if (havePermissionsAndCorrectSettings() && getWifiPassword() != null && isConnectedToCleanerWifi() && isLinkingCleaner && instructionsSeen) {
            setCurrentSetupStatus(AdHocSetupStatus.LINKING_DEVICE_TO_ACCOUNT);
        } else if ( havePermissionsAndCorrectSettings() && !isPairingMode() && instructionsSeen && lastWifiResult != null && lastWifiResult != WifiConfigurationResult.CONNECTED) {
            if (lastWifiResult == WifiConfigurationResult.ERROR_WIFI_NOT_ENABLED) {
                Log.d(TAG, "ResumeSetup  - error connecting - not enabled");
                setCurrentSetupStatus(AdHocSetupStatus.CONNECTING_FAILED);
            } else {
                Log.d(TAG, "ResumeSetup  - error connecting - manual connect");
                setCurrentSetupStatus(AdHocSetupStatus.MANUAL_CONNECT_TO_CLEANER);
            }
        } else if (havePermissionsAndCorrectSettings() && !isPairingMode() && instructionsSeen) {
            Log.d(TAG, "ResumeSetup - start connecting to cleaner");
            connectToConfigurationNetwork();
        } else if (!havePermissionsAndCorrectSettings() && instructionsSeen) {
            Log.d(TAG, "ResumeSetup - show permission screen");
            setCurrentSetupStatus(AdHocSetupStatus.REQUEST_LOC_PERMISSION_FOR_SSID);
        } else if (isPairingMode() && instructionsSeen) {
            Log.d(TAG, "ResumeSetup - show ad hoc connect progress screen");
            setCurrentSetupStatus(AdHocSetupStatus.CONNECTING_TO_CLEANER_AD_HOC);
        } else if (!instructionsSeen) {
            Log.d(TAG, "ResumeSetup - show instructions");
            setCurrentSetupStatus(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS);
        } else {
            Log.d(TAG, "ResumeSetup - unknown state to act on");
        }
    }


    private boolean havePermissionsAndCorrectSettings(){
        // Both location permission and enabled location services are required before any
        // Wi-Fi-related branch of resumeSetup runs.
        return haveLocationPermission() && haveCorrectPhoneSettings();
    }

    @Override
    public boolean haveLocationPermission(){
        return havePermissionStatus();
    }

    @Override
    public boolean haveCorrectPhoneSettings(){
        // Checks that location services are enabled on the phone, not Wi-Fi.
        return wifiHelper.isLocationEnabled(this);
    }

    /**
     * Called when the cleaner that contains a setup point to connect to cannot be found
     */
    @Override
    public void adHocCleanerNotFound(){
        setResult(RESULT_AD_HOC_FAILED);
        finish();
    }

    @Override
    public void onBackPressed(){
        // Routes the system back button through the flow's own back navigation instead of the
        // default fragment pop.
        back();
    }

    @Override
    public void finish(){
        // Gives every finish the slide-out-to-bottom exit; end and back then call
        // overridePendingTransition again with their own animations.
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.dec_slide_out_to_bottom);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Clears the keep-screen-on flag set in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void next() {
        Log.d(TAG, "next");
        resumeSetup();
    }

    @Override
    public void back() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "backpressed, count = " + count);
        if(setupFlow.get(currentPage) != null && setupFlow.previousPageType(currentPage) != null){
            if(AdHocSetupStatus.LINKING_DEVICE_TO_ACCOUNT == currentPage){
                // Leaving the linking page cancels the link task and clears isLinkingCleaner, so a
                // later resumeSetup can start a new attempt.
                resetService();
            }

            if(AdHocSetupStatus.MANUAL_CONNECT_TO_CLEANER == currentPage){
                setLastWifiResult(null); //Reset wifi result when going back if instructions manual setup was reached
            }
            loadCleanerSetupPage(setupFlow.previousPageType(currentPage), true);
        }else if(setupFlow.previousPageType(currentPage) != null && count != 1){
            getSupportFragmentManager().popBackStack();
        } else {
            if(adHocDeviceLinkService != null) {
                adHocDeviceLinkService.cancel();
            }
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
        }
    }

    @Override
    public void end(boolean success) {
        Intent result = new Intent();
        // Cancels any running link task before reporting the result.
        resetService();
        if(getLinkedCleaner() != null){
            result.putExtra(AD_HOC_RESULT_CLEANER_KEY, linkedCleaner);
            setResult(RESULT_AD_HOC_OK, result);
            finish();
            overridePendingTransition(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left);
        }else{
            setResult(RESULT_AD_HOC_FAILED);
            finish();
            overridePendingTransition(R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
        }
    }


    //Observers
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only progress and result actions are handled; operation broadcasts are logged and
            // then ignored by the switch.
            Log.w(TAG, "Received " + intent.getAction() + ": " + intent.getExtras());

            if(wifiConfigurationListener == null || intent.getAction() == null){
                return;
            }

            switch (intent.getAction()){
                case CleanerWifiConfigurationService.ACTION_CONFIG_PROGRESS:
                    WifiConfigurationOperation pOp = (WifiConfigurationOperation) intent.getSerializableExtra(CleanerWifiConfigurationService.EXTRA_OPERATION);
                    WifiConfigurationProgress pRes = (WifiConfigurationProgress) intent.getSerializableExtra(CleanerWifiConfigurationService.EXTRA_PROGRESS);
                    onWifiConfigurationProgress(pOp, pRes);
                    break;
                case CleanerWifiConfigurationService.ACTION_CONFIG_RESULT:
                    WifiConfigurationOperation rOp = (WifiConfigurationOperation) intent.getSerializableExtra(CleanerWifiConfigurationService.EXTRA_OPERATION);
                    WifiConfigurationResult rRes = (WifiConfigurationResult) intent.getSerializableExtra(CleanerWifiConfigurationService.EXTRA_RESULT);
                    onWifiConfigurationResult(rOp, rRes);
                    break;
            }
        }
    };

    private BroadcastReceiver adHocLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w(TAG, "Got broadcast from adHoc service...");
            // A result extra takes precedence over a status extra. A null result leaves any
            // previously stored cleaner in place, and resumeSetup still runs.
            if(intent.hasExtra(AdHocDeviceLinkService.CLEANER_AD_HOC_SETUP_RESULT_KEY)) {
                AuthGatewayModel result = (AuthGatewayModel) intent.getSerializableExtra(AdHocDeviceLinkService.CLEANER_AD_HOC_SETUP_RESULT_KEY);
                if(result != null){
                    setLinkedCleaner(result);
                }
                Log.w(TAG, "Got result broadcast from adHoc service = " + result);
                resumeSetup();
            } else if (intent.hasExtra(AdHocDeviceLinkService.CLEANER_AD_HOC_SETUP_STATUS_KEY)) {
                // The broadcast value is handled first; resumeSetup then re-reads the service's
                // live status, so the page follows the service's current state.
                AdHocDeviceLinkServiceStatus status = (AdHocDeviceLinkServiceStatus) intent.getSerializableExtra(AdHocDeviceLinkService.CLEANER_AD_HOC_SETUP_STATUS_KEY);
                actOnLinkServiceStatus(status);
                Log.w(TAG, "Got status broadcast from adHoc service = " + status);
                resumeSetup();
            }
        }
    };



    private ServiceConnection wifiServiceConnection  = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, "Bound to wifi service...");
            // The cast requires the bound service to return
            // CleanerWifiConfigurationService.ServiceBinder, which holds for this in-process
            // binding.
            CleanerWifiConfigurationService.ServiceBinder binder = (CleanerWifiConfigurationService.ServiceBinder) service;
            wifiConfigurationService = binder.getService();
            boundToWifiService = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "Disconnected from wifi service...");
            // Clearing the reference makes isConnectedToCleanerWifi return false and makes the
            // service calls skip until the service binds again.
            wifiConfigurationService = null;
            boundToWifiService = false;
        }
    };

    private ServiceConnection adHocServiceConnection  = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, "Bound to adHoc service...");
            AdHocDeviceLinkServiceBinder binder = (AdHocDeviceLinkServiceBinder) service;
            adHocDeviceLinkService = binder.getService();
            // Asking the service to broadcast its status right after binding lets
            // adHocLinkReceiver and resumeSetup catch up on a link that progressed while the
            // activity was paused or recreated.
            adHocDeviceLinkService.broadcastStatus();
            boundToAdHocService = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "Disconnected from adHoc service...");
            boundToAdHocService = false;
        }
    };



    /**
     * Progress statuses show the linking page and update its text, LINK_SUCCEEDED ends the
     * activity, and every error status cancels the task, clears the instructions flag and returns
     * to the instructions. READY and any other value change only the cached status.
     */
    private void actOnLinkServiceStatus(AdHocDeviceLinkServiceStatus status){
        serviceStatus = status;
        Log.d(TAG, "service status = " + serviceStatus);
        switch (serviceStatus){
            case GET_LINK_CHALLENGE_RESPONSE:
            case GET_CONFIG_HANDSHAKE:
            case SEND_WIFI_CREDENTIALS_TO_DEVICE:
            case WAIT_FOR_CLEANER_TO_CONNECT:
            case LINKING_DEVICE_TO_ACCOUNT:
                setCurrentSetupStatus(AdHocSetupStatus.LINKING_DEVICE_TO_ACCOUNT);
                ((AdHocAccountLinkProgressFragment)setupFlow.get(AdHocSetupStatus.LINKING_DEVICE_TO_ACCOUNT).getFragment()).updateTextForStatus(status);
                break;
            case LINK_SUCCEEDED:
                end(true);
                break;
            case ERROR_GETTING_LINK_CHALLENGE_RESPONSE:
            case ERROR_GETTING_CONFIG_HANDSHAKE:
            case ERROR_SENDING_WIFI_DATA_TO_CLEANER:
            case ERROR_CLEANER_DID_NOT_DROP_CONNECTION:
            case ERROR_CLEANER_DID_NOT_CONNECT:
            case ERROR_COULD_NOT_LINK_CLEANER_TO_ACCOUNT:
            case ERROR_CONNECTION_WITH_CLEANER_LOST:
                resetService();
                setInstructionsSeen(false); //The user goes through the instructions again to retry
                setCurrentSetupStatus(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS);
                break;
                default:
                    break;
        }
    }


    @Override
    public WifiNetwork getWifiNetwork() {
        return network;
    }

    @Override
    public void setWifiNetwork(WifiNetwork network) {
        this.network = network;
    }


    /**
     * Convenience overload that passes force as false.
     */
    public void loadCleanerSetupPage(AdHocSetupStatus status, boolean goBack){
        loadCleanerSetupPage(status, goBack, false);
    }

    public void loadCleanerSetupPage(AdHocSetupStatus type, boolean goBack, boolean force) {
        // Looks up the page's fragment instance in the flow map.
        BaseSetupFlowFragment newFragment = setupFlow.get(type).getFragment();

        // currentPage is updated even when the fragment is already showing, so back() always
        // starts from the requested page.
        currentPage = type;
        // Identity comparison with the active fragment makes repeated requests for the same page a
        // no-op, which matters because resumeSetup runs on every broadcast.
        if (getActiveSetupFragment() != newFragment) {
            Log.d(TAG, "loading type + " + type + ", fragment  " + newFragment);
            loadFragment(newFragment, goBack, force);
        } else{
            Log.d(TAG, "not loading fragment tpe, already active");
        }
    }


    private void loadFirstPage(){
        // Replaces the content frame without adding to the back stack; currentPage already
        // defaults to the instructions, so it needs no update.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.nothing, R.anim.dec_slide_out_to_left);
        transaction.replace(R.id.content_frame, setupFlow.get(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS).getFragment());
        // Committing with state loss allowed avoids an exception if state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void resetService(){
        // Cancels the link task when the service is bound and always clears the linking flag, so
        // the next resumeSetup can start linking again.
        if(adHocDeviceLinkService != null) {
            adHocDeviceLinkService.cancel();
        }
        isLinkingCleaner = false;
    }

    @Override
    public void connectToConfigurationNetwork(){
        // When the Wi-Fi service is not bound yet, no operation is sent, but pairing mode is still
        // set, so resumeSetup shows the connecting page.
        if(wifiConfigurationService != null) {
            wifiConfigurationService.setOperation(WifiConfigurationOperation.MODE_CONNECT_TO_DEVICE);
        }
        setPairingMode(true);
        resumeSetup();
    }


    public void linkCleanerToAccount(){
        // Passes the account credentials from the gateway connection, the chosen network's name,
        // its password and the challenge; getWifiNetwork must be non-null here.
        if(adHocDeviceLinkService != null){
            adHocDeviceLinkService.startLinkTask(connection.getUsername(), connection.getHashedPassword(), getWifiNetwork().getName(), getWifiPassword(), getAccountDeviceChallenge());
        }
        // Set even when the service is not bound, so resumeSetup moves to the linking branch; with
        // no service status, setCurrentSetupStatus then only logs.
        isLinkingCleaner = true;
        resumeSetup();
    }

    @Override
    public WifiConfigurationResult getLastWifiResult() {
        return lastWifiResult;
    }

    @Override
    public void setLastWifiResult(WifiConfigurationResult result) {
        this.lastWifiResult = result;
    }

    @Override
    public void disconnectFromConfigurationNetwork(boolean deepDisconnect){
        // deepDisconnect true selects MODE_DISCONNECT_FROM_DEVICE_KEEP_WATCHING, false selects
        // MODE_DISCONNECT_FROM_DEVICE; nothing is sent while the service is unbound.
        if(wifiConfigurationService != null ){
            if(deepDisconnect){
                wifiConfigurationService.setOperation(WifiConfigurationOperation.MODE_DISCONNECT_FROM_DEVICE_KEEP_WATCHING);
            } else {
                wifiConfigurationService.setOperation(WifiConfigurationOperation.MODE_DISCONNECT_FROM_DEVICE);
            }
        }
    }


    @Override
    public void onWifiConfigurationProgress(WifiConfigurationOperation type, WifiConfigurationProgress status) {
        // Forwards progress only; progress changes no activity state.
        Log.d(TAG, "progress wifi config = " + status);
        if (wifiConfigurationListener != null) {
            wifiConfigurationListener.onWifiConfigurationProgress(type, status);
        }
    }

    @Override
    public void onWifiConfigurationResult(WifiConfigurationOperation type, WifiConfigurationResult result) {
        Log.d(TAG, "result wifi config = " + result);
        // The result is stored before the listener is told and before resumeSetup runs, so both
        // see the new value.
        setLastWifiResult(result);
        if(wifiConfigurationListener != null) {
            wifiConfigurationListener.onWifiConfigurationResult(type, result);
        }
        // Connection errors clear pairing mode, because resumeSetup's failure branch requires it
        // off. Example: ERROR_NETWORK_NOT_FOUND clears pairing, lastWifiResult is non-null and not
        // CONNECTED, so the manual connect page opens.
        switch (result) {
            case ERROR_WIFI_NOT_ENABLED:
            case ERROR_WIFI_NOT_CONNECTED:
            case ERROR_WIFI_CONNECTED_TO_DEVICE:
            case ERROR_NETWORK_NOT_FOUND:
            case ERROR_FAILED_TO_CONNECT:
                setPairingMode(false);
                break;
            case ERROR_DISCONNECTED_FROM_DEVICE:
                if(!(getActiveSetupFragment() instanceof AdHocSelectNetworkFragment) || getActiveSetupFragment() instanceof SetupCleanerWiFiCredentialsFragment){
                }
                break;
            default:
                break;
        }

        resumeSetup();
    }


    public AuthGatewayModel getLinkedCleaner() {
        return linkedCleaner;
    }

    public void setLinkedCleaner(AuthGatewayModel linkedCleaner) {
        this.linkedCleaner = linkedCleaner;
    }

    @Override
    public void onWifiConfigurationTimeout() {

        //Cleaner connection has timed out - return to first step to be sure
        setCurrentSetupStatus(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS);
    }

    @Override
    public void setConfigurationListener(WifiConfigurationListener configListener) {
        // Passing null stops wifiReceiver from handling any broadcast.
        wifiConfigurationListener = configListener;
    }

    @Override
    public AdHocSetupStatus getCurrentSetupStatus() {
        return status;
    }

    @Override
    public void setCurrentSetupStatus(AdHocSetupStatus status) {
        Log.d(TAG, "new setup status " + status);
        //If in a phase of the setup for which setup status matters, act on it
        switch (status){
            case AD_HOC_SET_UP_INSTRUCTIONS:
            case ENABLE_WI_FI:
            case LOCATION_SETTINGS_INCORRECT:
            case REQUEST_LOC_PERMISSION_FOR_SSID:
            case INPUT_WI_FI_CREDENTIALS:
            case CONNECTING_TO_CLEANER_AD_HOC:
            case CONNECTING_FAILED:
            case SELECT_WIFI_NETWORK:
            case MANUAL_CONNECT_TO_CLEANER:
                loadCleanerSetupPage(status, false); //Go forward usually loading current status
                break;
            //If the service has not been started/bound, don't act on it
            case LINKING_DEVICE_TO_ACCOUNT:
                // A null status means the link service is not bound yet.
                if(getServiceStatus() != null) {
                    switch (getServiceStatus()) {
                        case READY:
                        case GET_LINK_CHALLENGE_RESPONSE:
                        case GET_CONFIG_HANDSHAKE:
                        case SEND_WIFI_CREDENTIALS_TO_DEVICE:
                        case WAIT_FOR_CLEANER_TO_CONNECT:
                        case LINKING_DEVICE_TO_ACCOUNT:
                            Log.d(TAG, "new service status " + status);
                            loadCleanerSetupPage(AdHocSetupStatus.LINKING_DEVICE_TO_ACCOUNT, false);
                            break;
                        case LINK_SUCCEEDED:
                            end(true);
                            break;
                        case ERROR_GETTING_LINK_CHALLENGE_RESPONSE:
                        case ERROR_GETTING_CONFIG_HANDSHAKE:
                        case ERROR_SENDING_WIFI_DATA_TO_CLEANER:
                        case ERROR_CLEANER_DID_NOT_DROP_CONNECTION:
                        case ERROR_CLEANER_DID_NOT_CONNECT:
                        case ERROR_COULD_NOT_LINK_CLEANER_TO_ACCOUNT:
                        case ERROR_CONNECTION_WITH_CLEANER_LOST:
                            //Sent back to instructions to get things done right
                            setCurrentSetupStatus(AdHocSetupStatus.AD_HOC_SET_UP_INSTRUCTIONS);
                            break;
                    }
                } else{
                    Log.d(TAG, "service status = null");
                }
                break;
                default:
                    break;
        }
        // Runs after any nested call in the switch, so the outer status is the one stored; after
        // an error recursion this is still LINKING_DEVICE_TO_ACCOUNT.
        this.status = status;
    }

    @Override
    public String getWifiPassword() {
        return wifiPassword;
    }

    @Override
    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public String getAccountDeviceChallenge() {
        return accountDeviceChallenge;
    }

    @Override
    public void setAccountDeviceChallenge(String accountDeviceChallenge) {
        this.accountDeviceChallenge = accountDeviceChallenge;
    }

    @Override
    public String getDeviceLinkChallengeResponse() {
        return deviceLinkChallengeResponse;
    }

    @Override
    public void setDeviceLinkChallengeResponse(String deviceLinkChallengeResponse) {
        this.deviceLinkChallengeResponse = deviceLinkChallengeResponse;
    }

    @Override
    public boolean isGoBack() {
        return goBack;
    }

    @Override
    public void setGoBack(boolean goBack) {
        this.goBack = goBack;
    }

    @Override
    public boolean areInstructionsSeen() {
        return instructionsSeen;
    }

    @Override
    public void setInstructionsSeen(boolean seen) {
        instructionsSeen = seen;
    }

    @Override
    public boolean isPairingMode() {
        return pairingMode;
    }

    @Override
    public void setPairingMode(boolean pairingMode) {
        this.pairingMode = pairingMode;
    }

    @Override
    public boolean openedManualWifiSettings() {
        return openedManualWifiSettings;
    }

    @Override
    public void setOpenedManualWifiSettings(boolean openedManualWifiSettings) {
        this.openedManualWifiSettings = openedManualWifiSettings;
    }

    private AdHocDeviceLinkServiceStatus getCleanerSetupStatus(){
        // Returns the cached status from actOnLinkServiceStatus, not the live one.
        return serviceStatus;
    }

    private AdHocDeviceLinkServiceStatus getServiceStatus() {
        // Live status from the bound service, or null before binding completes.
        return adHocDeviceLinkService != null ? adHocDeviceLinkService.getCurrentStatus(): null;
    }

    boolean isConnectedToCleanerWifi() {
        // True only while the Wi-Fi service is bound and its active network equals the service's
        // fixed configuration SSID.
        return wifiConfigurationService != null && CleanerWifiConfigurationService.CONFIG_WIFI_SSID.equals(wifiConfigurationService.getActiveNetwork());
    }

    @Override
    public GatewayConnection getConnection() {
        return null;
    }
}
