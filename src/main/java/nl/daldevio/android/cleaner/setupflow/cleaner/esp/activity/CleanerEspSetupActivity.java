/*
 * Walks the user through joining the phone's current 2.4 GHz Wi-Fi network and then hands that
 * network's SSID, BSSID and password to a bound CleanerEspSetupService, which links a cleaner to
 * the signed-in account. resumeSetup picks the next step from the service status, location
 * permission, Wi-Fi state, band and password. setCurrentSetupStatus turns that step into a
 * fragment from screenMap or ends the activity. Status updates arrive through a local broadcast
 * and are handled by actOnServiceStatus, while connectivity broadcasts refresh the SSID and BSSID
 * and re-run resumeSetup. onResume registers the receivers and starts and binds the service, and
 * onPause undoes both, so these steps only run between those two calls.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.setupflow.base.BaseSetupConnectActivity;
import nl.daldevio.android.cleaner.setupflow.base.BaseSetupFlowFragment;
import nl.daldevio.android.cleaner.setupflow.base.SetupFlowFragmentMap;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment.SetupCleanerConnectingFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment.SetupCleanerEspErrorFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment.SetupCleanerInvalid5GhzWifiFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment.SetupCleanerRequestLocForWifiFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment.SetupCleanerWiFiCredentialsFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.fragment.SetupCleanerWifiDisabledFragment;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.CleanerEspSetupService;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.CleanerEspSetupServiceBinder;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.CleanerEspSetupServiceStatus;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.LocalCleaner;
import nl.daldevio.android.cleaner.util.wifi.WifiConnectionStateEnum;
import nl.daldevio.android.cleaner.util.wifi.WifiHelper;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

public class CleanerEspSetupActivity extends BaseSetupConnectActivity implements ICleanerESPSetupHandler {

	private static final String TAG = "CleanerEspSetupActivity";

	/**
	 * Custom result codes for the caller: 99 comes with the linked gateway in the result intent,
	 * and 98 means the user backed out of the first page.
	 */
	public static final int RESULT_CANCELED_ESP_SETUP = 98;
	public static final int RESULT_OK_ESP_SETUP = 99;

	public static final String ESP_RESULT_CLEANER_KEY = "cleaner";
	/**
	 * These three keys are used both for launch extras and for the saved instance state.
	 */
	public static final String CLEANER_TO_DISCOVER_AND_CLOUD_LINK = "selected_local_cleaner";
	public static final String SSID_TO_CONNECT_TO = "selected_ssid";
	public static final String PASSWORD_FOR_WI_FI = "password";
	public static final String SETUP_CLEANER_RESULT = "cleaner_result";

	public static final int REQUEST_SETUP_ESP = 1;

	/**
	 * The page now on screen; back() uses it to find the previous page. It starts at ENABLE_WI_FI
	 * until the first page is loaded.
	 */
	private CleanerEspSetupStatus currentPage = CleanerEspSetupStatus.ENABLE_WI_FI;
	/**
	 * The last status given to setCurrentSetupStatus; it stays null until the first call.
	 */
	private CleanerEspSetupStatus setupStatus = null;

	private LocalCleaner cleanerToLink = null;
	private WifiHelper wifiHelper;

	private String ssid;
	private String bssid;
	private String passwordForWiFi;
    private boolean hasReadEspInstructions;
	private boolean introSeen = false;
	private boolean receiversRegistered = false;
    private boolean nameSet = false;

	/**
	 * A connectivity change can switch networks, so the stored SSID and BSSID are refreshed before
	 * the page is chosen again.
	 */
	public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateWifiSettings();
			resumeSetup();
		}
	};

    private boolean initialFromBottom = false;

	private MaterialDialog errorDialog;
	private CleanerEspSetupFragmentMap screenMap = new CleanerEspSetupFragmentMap();
	private CleanerEspSetupServiceStatus serviceStatus;
	/**
	 * Once bound, the service is asked to broadcast its current status, and
	 * setupServiceProgressReceiver picks it up, so a flow already running in the service is shown
	 * again after the activity comes back.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder obj) {
			Log.d(TAG, "service connected");
			if (obj instanceof CleanerEspSetupServiceBinder) {
				setupService = ((CleanerEspSetupServiceBinder) obj).getService();
				setupService.broadcastStatus();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(CleanerEspSetupService.TAG, "service disconnected");
		}
	};
	private CleanerEspSetupService setupService;
	/**
	 * Filled by setupServiceProgressReceiver through setLinkedGateway and returned by end() as the
	 * activity result.
	 */
	private AuthGatewayModel linkedCleaner;
	private GatewayConnection connection;

	/**
	 * A result extra is checked before a status extra, so an intent carrying both only stores the
	 * linked gateway. A null gateway is ignored and leaves the page unchanged.
	 */
	private BroadcastReceiver setupServiceProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra(CleanerEspSetupService.CLEANER_SETUP_RESULT_KEY)) {
				AuthGatewayModel linkedCleaner = (AuthGatewayModel) intent.getSerializableExtra(CleanerEspSetupService.CLEANER_SETUP_RESULT_KEY);
				if (linkedCleaner != null) {
					setLinkedGateway(linkedCleaner);
					resumeSetup();
				}
			} else if (intent.hasExtra(CleanerEspSetupService.CLEANER_SETUP_STATUS_KEY)) {
				CleanerEspSetupServiceStatus status = (CleanerEspSetupServiceStatus) intent.getSerializableExtra(CleanerEspSetupService.CLEANER_SETUP_STATUS_KEY);
				actOnServiceStatus(status);
			}
		}
	};

	@Override
	public LocalCleaner getCleanerToLink() {
		return null;
	}

	@Override
	public CleanerEspSetupStatus getCurrentSetupStatus() {
		return null;
	}
	@Override
	public boolean isNameSet(boolean isset){
        return isset;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.dec_slide_in_from_right, R.anim.dec_slide_out_to_left);
		// Keeps the screen on while the setup runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_setup_cleaner);

		// The listener only logs. The catch covers an empty back stack, where index count - 1 is
		// -1 and the lookup throws.
		getSupportFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					public void onBackStackChanged() {
						Log.v(TAG, "current fragment count = " + getSupportFragmentManager().getBackStackEntryCount());
						Log.v(TAG, "current page = " + currentPage);
						try {
							Log.v(TAG, "current top fragment = " + getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1));
						} catch (Exception ignore) {
						}
					}
				}
		);
		// wifiHelper must exist before resumeSetup, which reads permission and Wi-Fi state through
		// it.
		wifiHelper = new WifiHelper(this);
		Log.d(TAG, "should ask for location permission = " + wifiHelper.apiCheckRequestLocationPermission());

		// Launch extras seed the SSID and password. Saved state then overrides them, and getString
		// falls back to the current value when a key is missing or null.
		if (getIntent().getExtras() != null){
			ssid = getIntent().getExtras().getString(SSID_TO_CONNECT_TO, ssid);
			passwordForWiFi = getIntent().getExtras().getString(PASSWORD_FOR_WI_FI, passwordForWiFi);
		}
		if (savedInstanceState != null) {
			cleanerToLink = (LocalCleaner) savedInstanceState.getSerializable(CLEANER_TO_DISCOVER_AND_CLOUD_LINK);
			ssid = savedInstanceState.getString(SSID_TO_CONNECT_TO, ssid);
			passwordForWiFi = savedInstanceState.getString(PASSWORD_FOR_WI_FI, passwordForWiFi);
		}

		// The service is not bound yet, so getServiceStatus() is null here and the page comes only
		// from permission, Wi-Fi and password checks.
		resumeSetup();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable(CLEANER_TO_DISCOVER_AND_CLOUD_LINK, cleanerToLink);
		savedInstanceState.putString(SSID_TO_CONNECT_TO, ssid);
		savedInstanceState.putString(PASSWORD_FOR_WI_FI, passwordForWiFi);
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Without a gateway connection that has an account, the activity finishes with the
        // platform RESULT_CANCELED rather than 98.
        if(App.getInstance().getGatewayConnection() == null || !App.getInstance().getGatewayConnection().haveAccount()){
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
		connection = App.getInstance().getGatewayConnection();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiReceiver, intentFilter);
		receiversRegistered = true;
		updateWifiSettings();

		LocalBroadcastManager.getInstance(this).registerReceiver(setupServiceProgressReceiver, new IntentFilter(CleanerEspSetupService.CLEANER_SETUP_STATUS_BROADCAST));

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if(runningAppProcesses != null)
        {
            // Only the first running process entry is checked. A lower importance value means more
            // in the foreground, so the service is started and bound only when that entry is at
            // IMPORTANCE_FOREGROUND or better.
            ActivityManager.RunningAppProcessInfo mainAppProcess = runningAppProcesses.get(0);
            if (mainAppProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Intent intent = new Intent(this, CleanerEspSetupService.class);
                // The service is started as well as bound, so it keeps running after onPause
                // unbinds it.
                getApplicationContext().startService(intent);
                getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                resumeSetup();
            }
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		try {
			// unbindService throws IllegalArgumentException when nothing is bound, for example
			// after onResume returned early or skipped binding.
			getApplicationContext().unbindService(serviceConnection);
		} catch (Exception ignore) {
		}
		// onResume registers nothing when it finishes for want of an account
		if (receiversRegistered) {
			unregisterReceiver(wifiReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(setupServiceProgressReceiver);
			receiversRegistered = false;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	public void resumeSetup() {
		Log.v(TAG, "resumeSetup");
		// Success needs both LINKING_SUCCEEDED from the service and a prior setNameSet(true). With
		// only the first, the status goes to actOnServiceStatus below, which also ends on
		// LINKING_SUCCEEDED.
		if (CleanerEspSetupServiceStatus.LINKING_SUCCEEDED == getServiceStatus() && nameSet) {
			setCurrentSetupStatus(CleanerEspSetupStatus.ESP_SERVICE_SUCCESS);

		} else {
			// Any service status other than READY or null lets the service drive the page. This is
			// why actOnServiceStatus calling back here on READY does not loop.
			if (CleanerEspSetupServiceStatus.READY != getServiceStatus() && getServiceStatus() != null) {
				Log.v(TAG, "resumeSetup - act on service");
				actOnServiceStatus(getServiceStatus());
			} else {
				// When the helper reports that location permission is needed, the permission page
				// stays until the permission is held and location services are on.
				if (wifiHelper.apiCheckRequestLocationPermission() && (!havePermissionStatus() || !wifiHelper.isLocationEnabled(this))) {
					Log.v(TAG, "resumeSetup = " + CleanerEspSetupStatus.REQUEST_LOC_PERMISSION_FOR_SSID);
					setCurrentSetupStatus(CleanerEspSetupStatus.REQUEST_LOC_PERMISSION_FOR_SSID);
				} else if (getSSIDToConnectTo() != null && !getSSIDToConnectTo().isEmpty() && isCurrentlyConnectedToWifi(wifiHelper)) {
					if (isCurrentlyConnectedTo24Ghz(wifiHelper)) {
						if (getWiFiPassword() == null || getWiFiPassword().isEmpty()) {
							Log.v(TAG, "resumeSetup = " + CleanerEspSetupStatus.INPUT_WI_FI_CREDENTIALS);
							setCurrentSetupStatus(CleanerEspSetupStatus.INPUT_WI_FI_CREDENTIALS);
						} else if (getWiFiPassword() != null || !getWiFiPassword().isEmpty()) {
							// Linking starts before the running page is requested.
							// setCurrentSetupStatus only shows that page once the bound service
							// reports an active status.
							startCleanerLinking();
							setCurrentSetupStatus(CleanerEspSetupStatus.ESP_SERVICE_RUNNING);
						} else {
							Log.v(TAG, "resumeSetup = unknown state to act on");
						}

					} else {
						Log.v(TAG, "resumeSetup = " + CleanerEspSetupStatus.INVALID_5GHZ_NETWORK);
						setCurrentSetupStatus(CleanerEspSetupStatus.INVALID_5GHZ_NETWORK);

					}
				} else {
					Log.v(TAG, "resumeSetup = " + CleanerEspSetupStatus.ENABLE_WI_FI);
					setCurrentSetupStatus(CleanerEspSetupStatus.ENABLE_WI_FI);
				}
			}
		}
	}

	public void next() {
		Log.d(TAG, "next");
		resumeSetup();
	}

	/**
	 * There are three outcomes. If the current page has a map entry and a previous page type, back
	 * goes to that page, cancelling a running service first. If it only has a previous type and
	 * the back stack does not hold exactly one entry, the stack is popped. Otherwise the service
	 * is cancelled and the activity finishes with 98.
	 */
	public void back() {
		int count = getSupportFragmentManager().getBackStackEntryCount();
		Log.d(TAG, "backpressed, count = " + count);

		if (screenMap.get(currentPage) != null && screenMap.previousPageType(currentPage) != null) {
			if(CleanerEspSetupStatus.ESP_SERVICE_RUNNING == currentPage){
				setupService.cancel();
			}
			loadCleanerSetupPage(screenMap.previousPageType(currentPage), true);
		} else if (screenMap.previousPageType(currentPage) != null && count != 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			if (setupService != null) {
				setupService.cancel();
			}
			setResult(RESULT_CANCELED_ESP_SETUP);
			finish();
			overridePendingTransition(R.anim.dec_slide_in_from_left, R.anim.dec_slide_out_to_right);
		}
	}

	/**
	 * resetService puts the service back to READY before finishing, so a later launch does not
	 * resume at this run's final status. It needs setupService to be bound. setLinkedAccount is
	 * not read.
	 */
	public void end(boolean setLinkedAccount) {
		Intent result = new Intent();
		resetService();
		if (linkedCleaner != null) {
			result.putExtra(ESP_RESULT_CLEANER_KEY, linkedCleaner);
			setResult(RESULT_OK_ESP_SETUP, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Adds a new Fragment to the FragmentManager.
	 *
	 * @param type the CleanerEspSetupStatus to instantiate
	 */
	public void loadCleanerSetupPage(CleanerEspSetupStatus type, boolean addToBackStack) {
		loadCleanerSetupPage(type, addToBackStack, false);
	}

	/**
	 * Each status keeps one fragment instance, created with screenMap. The identity check stops
	 * the same instance from being loaded again when resumeSetup runs repeatedly with no change.
	 */
	public void loadCleanerSetupPage(CleanerEspSetupStatus type, boolean addToBackStack, boolean initialFromBottom) {
		BaseSetupFlowFragment fragment = screenMap.get(type).getFragment();
		currentPage = type;

		if (getActiveSetupFragment() != fragment) {
			Log.d(TAG, "loading type + " + type + ", fragment  " + fragment);
            loadFragment(fragment, addToBackStack, initialFromBottom);
		} else {
			Log.d(TAG, "not loading fragment tpe, already active");
		}
	}

	/**
	 * Simple pages load without a back stack entry. ESP_SERVICE_RUNNING shows its page only for
	 * active service statuses, goes to the error or success path for final ones, and shows nothing
	 * when the service is unbound. ESP_SERVICE_SUCCESS finishes the activity. The assignment at
	 * the end runs after any nested call, so setupStatus holds the outer argument. For example,
	 * RUNNING with LINKING_FAILED loads the error page but leaves setupStatus at
	 * ESP_SERVICE_RUNNING.
	 */
	public void setCurrentSetupStatus(CleanerEspSetupStatus setupStatus) {
		CleanerEspSetupServiceStatus serviceStatus;
		Log.d(TAG, "new setup status " + setupStatus);
		switch (setupStatus) {
			case ENABLE_WI_FI:
			case REQUEST_LOC_PERMISSION_FOR_SSID:
			case INVALID_5GHZ_NETWORK:
			case INPUT_WI_FI_CREDENTIALS:
			case ESP_SERVICE_ERROR:
				loadCleanerSetupPage(setupStatus, false);
				break;
			case ESP_SERVICE_RUNNING:
				serviceStatus = getServiceStatus();
				if (serviceStatus != null) {
					// This reads the bound service's current status again, not a status passed in
					// by the caller.
					switch (getServiceStatus()) {
						case READY:
						case DOING_FIRST_LOCAL_SCAN:
						case DOING_SECOND_LOCAL_SCAN:
						case ESP_CONNECTING:
						case LOCAL_CLEANER_FOUND:
						case REQUESTING_CLOUD_LINK_PASSWORD:
						case LINKING_ACCOUNT:
							loadCleanerSetupPage(setupStatus, false);
							this.setupStatus = setupStatus;
							break;
						case NO_CLEANERS_FOUND:
						case REQUESTING_CLOUD_LINK_PASSWORD_FAILED:
						case LINKING_FAILED:
							setCurrentSetupStatus(CleanerEspSetupStatus.ESP_SERVICE_ERROR);
							this.setupStatus = setupStatus;
							break;
						case LINKING_SUCCEEDED:
							Log.d(TAG, "service success " + setupStatus);
							setCurrentSetupStatus(CleanerEspSetupStatus.ESP_SERVICE_SUCCESS);
							this.setupStatus = setupStatus;
							break;
						default:
							this.setupStatus = setupStatus;
							break;
					}
					break;
				} else {
					Log.d(TAG, "service status = null");
				}
				break;
			case ESP_SERVICE_SUCCESS:
				end(false);
				break;
			default:
				break;
		}
		this.setupStatus = setupStatus;
    }

	public boolean isCurrentlyConnectedToWifi(WifiHelper wifiHelper) {
		WifiConnectionStateEnum wifiState = wifiHelper.getWifiConnectionState();
		return WifiConnectionStateEnum.WIFI_ON_CONNECTED == wifiState;
	}

	/**
	 * The frequency is in MHz and the cut-off is 2500. For example, channel 6 at 2437 counts as
	 * 2.4 GHz and 5180 does not.
	 */
	public boolean isCurrentlyConnectedTo24Ghz(WifiHelper wifiHelper) {
		WifiInfo wifiInfo = wifiHelper.getWifiInfo();
		// we can only detect the exact if 5 Ghz or not on Lollipop (API 21) and up
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || wifiInfo.getFrequency() <= 2500;
	}

	/**
	 * Filled only by updateWifiSettings and passed to the service. Unlike the SSID and password,
	 * it is not kept in the saved instance state.
	 */
	public String getBSSIDToConnectTo() {
		return bssid;
	}

	public void setBSSIDToConnectTo(String bssid) {
		this.bssid = bssid;
	}

	public String getSSIDToConnectTo() {
		return ssid;
	}

	public void setSSIDToConnectTo(String ssid) {
		this.ssid = ssid;
	}

	public String getWiFiPassword() {
		return passwordForWiFi;
	}

	public void setWiFiPassword(String password) {
		this.passwordForWiFi = password;
	}

	public boolean hasReadEspInstructions() {
		return hasReadEspInstructions;
	}

	public void setHasReadEspInstructions(boolean hasReadEspInstructions) {
		this.hasReadEspInstructions = hasReadEspInstructions;
	}

	public GatewayConnection getConnection(){
		return connection;
	}

	public WifiHelper getWifiHelper(){
		return wifiHelper;
	}

	public void setLinkedGateway(AuthGatewayModel linkedCleaner){
		this.linkedCleaner = linkedCleaner;
	}

    public void setNameSet(boolean isset){
        nameSet = isset;
    }

	public boolean isIntroSeen() {
		return introSeen;
	}

	public void setIntroSeen(boolean introSeen) {
		this.introSeen = introSeen;
	}

	/**
	 * Requires a bound service; the status is set directly, without cancelling any running link.
	 */
	public void resetService(){
		setupService.setCurrentStatus(CleanerEspSetupServiceStatus.READY);
	}

	private CleanerEspSetupStatus getCleanerSetupStatus() {
		return setupStatus;
	}

	/**
	 * Returns null until serviceConnection has received the binder.
	 */
	private CleanerEspSetupServiceStatus getServiceStatus() {
		return setupService != null ? setupService.getCurrentStatus() : null;
	}

	public void startCleanerLinking(){
		// Before the service is bound this waits: its first status broadcast resumes the setup
		if (setupService != null) {
			// The account username and hashed password come from connection, which is set in
			// onResume, so this must run after onResume has passed its account check.
			setupService.linkCleanerToAccount(getConnection().getUsername(), getConnection().getHashedPassword(), getSSIDToConnectTo(), getBSSIDToConnectTo(), getWiFiPassword());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "check : " + requestCode + permissions + grantResults);
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (!wifiHelper.isLocationEnabled(this)) {
						showLocationNotEnabledDialog();
					}
					Log.d(TAG, "allowed");

				} else {
					showNoPermissionDialog();
					Log.d(TAG, "denied");
				}
			}
		}
	}

	@Override
	public void showNoPermissionDialog() {
		// Kept in errorDialog so onPause can dismiss it. A later dialog replaces the reference to
		// the earlier one.
		errorDialog = new MaterialDialog.Builder(this)
				.theme(Theme.DARK)
				.backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
				.content(R.string.setup_cleaner_location_permission_denied)
				.positiveText(R.string.dialog_ok)
				.show();
	}

	@Override
	public void showLocationNotEnabledDialog() {
		// The positive button opens the system location settings.
		errorDialog = new MaterialDialog.Builder(this)
				.theme(Theme.DARK)
				.backgroundColor(getResources().getColor(R.color.dialogBackgroundColor))
				.content(R.string.setup_cleaner_location_disabled)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.positiveText(R.string.settings)
				.negativeText(R.string.dialog_cancel)
				.show();
	}

	/**
	 * Update Wi-Fi settings and store them internally.
	 */
	private void updateWifiSettings() {
		// SSID and BSSID are overwritten only while connected. Otherwise earlier values, such as
		// an SSID from the launch extras, are kept.
		WifiConnectionStateEnum connectionState = wifiHelper.getWifiConnectionState();

		switch (connectionState) {
			case WIFI_ON_CONNECTED:
				setSSIDToConnectTo(wifiHelper.getSSID());
				setBSSIDToConnectTo(wifiHelper.getWifiConnectedBssid());
				break;
			default:
				break;
		}
	}

	/**
	 * READY re-runs resumeSetup, the active statuses request the running page, the failure
	 * statuses request the error page, and LINKING_SUCCEEDED ends the flow.
	 */
	private void actOnServiceStatus(CleanerEspSetupServiceStatus status) {
		this.serviceStatus = status;
		Log.d(TAG, "service status = " + this.serviceStatus);
		switch (this.serviceStatus) {
			case READY:
				resumeSetup();
				break;
			case DOING_FIRST_LOCAL_SCAN:
			case DOING_SECOND_LOCAL_SCAN:
			case ESP_CONNECTING:
			case LOCAL_CLEANER_FOUND:
			case REQUESTING_CLOUD_LINK_PASSWORD:
			case LINKING_ACCOUNT:
				setCurrentSetupStatus(CleanerEspSetupStatus.ESP_SERVICE_RUNNING);
				break;
			case NO_CLEANERS_FOUND:
			case REQUESTING_CLOUD_LINK_PASSWORD_FAILED:
			case LINKING_FAILED:
				setCurrentSetupStatus(CleanerEspSetupStatus.ESP_SERVICE_ERROR);
				break;
			case LINKING_SUCCEEDED:
				setCurrentSetupStatus(CleanerEspSetupStatus.ESP_SERVICE_SUCCESS);
				break;
		}
	}

	/**
	 * Every status except ESP_SERVICE_SUCCESS has an entry. SUCCESS is never loaded as a page
	 * because setCurrentSetupStatus finishes the activity for it.
	 */
	private class CleanerEspSetupFragmentMap extends SetupFlowFragmentMap<CleanerEspSetupStatus> {
		public CleanerEspSetupFragmentMap() {
			put(CleanerEspSetupStatus.REQUEST_LOC_PERMISSION_FOR_SSID, new FragmentMapEntry(null, new SetupCleanerRequestLocForWifiFragment(), CleanerEspSetupStatus.INPUT_WI_FI_CREDENTIALS));
			put(CleanerEspSetupStatus.ENABLE_WI_FI, new FragmentMapEntry(null, new SetupCleanerWifiDisabledFragment(),CleanerEspSetupStatus.INPUT_WI_FI_CREDENTIALS));
			put(CleanerEspSetupStatus.INVALID_5GHZ_NETWORK, new FragmentMapEntry(null, new SetupCleanerInvalid5GhzWifiFragment(),CleanerEspSetupStatus.INPUT_WI_FI_CREDENTIALS));
			put(CleanerEspSetupStatus.INPUT_WI_FI_CREDENTIALS, new FragmentMapEntry(null, new SetupCleanerWiFiCredentialsFragment(), CleanerEspSetupStatus.ESP_SERVICE_RUNNING));
			put(CleanerEspSetupStatus.ESP_SERVICE_RUNNING, new FragmentMapEntry(CleanerEspSetupStatus.INPUT_WI_FI_CREDENTIALS, new SetupCleanerConnectingFragment(), null));
			put(CleanerEspSetupStatus.ESP_SERVICE_ERROR, new FragmentMapEntry(CleanerEspSetupStatus.INPUT_WI_FI_CREDENTIALS, new SetupCleanerEspErrorFragment(), null));
		}
	}
}
