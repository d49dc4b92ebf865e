/*
 * A bound service that moves the phone onto the fixed setup WiFi network and back, reporting each
 * step as a local broadcast. A client calls setOperation: MODE_CONNECT_TO_DEVICE starts a scan
 * loop on a main-thread Handler, with a scan timeout, and joins the network once a scan sees it,
 * while the disconnect modes remove the saved setup entry and re-enable the saved networks,
 * preferring the one recorded before connecting. Network changes from WifiNetworkWatcher then move
 * progress on and produce results. setResult feeds back into setOperation: CONNECTED leads to
 * MODE_MAINTAIN_CONNECTIVITY and error results lead to IDLE.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiScan.ScanResultsListener;

import java.util.List;

public class CleanerWifiConfigurationService extends Service implements WifiNetworkWatcher.Listener, ScanResultsListener {
	/**
	 * The name of the WiFi network used for WiFi configuration.
	 */
	public static final String CONFIG_WIFI_SSID = "CleanerSetup";

	/**
	 * Passphrase given to WifiUtils together with CONFIG_WIFI_SSID when joining the setup network.
	 */
	public static final String CONFIG_WIFI_PHRASE = "CleanerSetupPass";

	/**
	 * Extra keys; the operation, progress and result values are enums, so they travel in the
	 * intents as Serializable extras.
	 */
	public static final String EXTRA_OPERATION = "operation";

	public static final String EXTRA_RESULT = "result";

	public static final String EXTRA_PROGRESS = "progress";

	/**
	 * Broadcast message sent out from the service to indicate a result from the WiFi configuration.
	 * The result is included in the message {@link #EXTRA_RESULT}
	 * and the current operation is included in the message {@link #EXTRA_OPERATION}.
	 */
	public static final String ACTION_CONFIG_RESULT = "com.daldevio.climate.wifi.CONFIG_RESULT";

	/**
	 * Broadcast message sent out from the service to indicate current the status of the WiFi configuration.
	 * The progress is included in the message {@link #EXTRA_PROGRESS}
	 * and the current operation is included in the message {@link #EXTRA_OPERATION}.
	 */
	public static final String ACTION_CONFIG_PROGRESS = "com.daldevio.climate.wifi.CONFIG_PROGRESS";

	/**
	 * Broadcast message sent out from the service to indicate the current operation.
	 * The operation is included in the message {@link #EXTRA_OPERATION}.
	 */
	public static final String ACTION_CONFIG_OPERATION = "com.daldevio.climate.wifi.CONFIG_OPERATION";

	private static final String TAG = CleanerWifiConfigurationService.class.getSimpleName();

	// All timeouts are milliseconds
	private static final int SCAN_TIMEOUT_MS = 30000;
	/**
	 * Passed to WifiUtils as the join timeout, while SCAN_TIMEOUT_MS bounds the whole scanning
	 * phase before the network is found.
	 */
	private static final int CONNECT_TIMEOUT_MS = 30000;

	/**
	 * Read by the scan runnable and every callback: IDLE ends the scan loop on its next turn and
	 * makes found-network events do nothing.
	 */
	private WifiConfigurationOperation operation = WifiConfigurationOperation.IDLE;
	/**
	 * Returned by onBind, so a bound client gets this instance directly through
	 * ServiceBinder.getService().
	 */
	private Binder binder = new ServiceBinder();
	private WifiNetworkWatcher watcher;
	private WifiManager manager;
	private LocalBroadcastManager broadcastManager;
	private WifiConfigurationHelper helper;
	/**
	 * SSID the phone was on when scanning began, or null if it was on none; disconnectFromNetwork
	 * re-prefers it, and onWifiNetworkChanged only calls onConnectedToOtherNetwork when it is set.
	 */
	private String originalNetworkName;
	private WifiConfigurationProgress progress = WifiConfigurationProgress.IDLE;
	/**
	 * Main-looper handler that both the scan runnable and the scan timeout are posted on; onUnbind
	 * clears everything queued here.
	 */
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		Log.i(TAG, "Service created; starting...");
		manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		watcher = new WifiNetworkWatcher(this);
		helper = new WifiConfigurationHelper(this);
		handler = new Handler(Looper.getMainLooper());
		// Watching begins when the service is created, so network changes reach
		// onWifiNetworkChanged for the service's whole lifetime, even while the operation is IDLE.
		watcher.startWatching(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "Unbinding in operation " + operation + ", with progress " + progress);
		// Drops queued scans and the pending timeout so none of them run after the client has
		// gone.
		handler.removeCallbacksAndMessages(null);

		// setOperation(IDLE) also resets progress; the saved setup entry is then removed and the
		// original networks re-enabled.
		if (operation != WifiConfigurationOperation.IDLE) {
			setOperation(WifiConfigurationOperation.IDLE);
			disconnectFromNetwork();
		}

		// Returning false tells Android not to call onRebind when a client binds again.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "Service is being destroyed...");
		watcher.stopWatching();
	}

	/**
	 * Broadcasts the new operation first and then starts its work, so listeners see the operation
	 * before its progress. MODE_MAINTAIN_CONNECTIVITY has no case: only the broadcast happens and
	 * progress keeps its value. This can recurse through setResult, for example startByScanning
	 * reporting ERROR_WIFI_CONNECTED_TO_DEVICE, which sets IDLE.
	 */
	public void setOperation(WifiConfigurationOperation operation) {
		this.operation = operation;
		Log.i(TAG, "Operation operation set: " + operation);
		Intent extraIntent = new Intent(ACTION_CONFIG_OPERATION);
		extraIntent.putExtra(EXTRA_OPERATION, operation);

		if (broadcastManager != null) {
			broadcastManager.sendBroadcast(extraIntent);
		}

		switch (operation) {
			case MODE_CONNECT_TO_DEVICE:
				// Reset here because startByScanning moves to CONNECT_SCANNING only when the phone
				// is not already on the setup network.
				setProgress(WifiConfigurationProgress.IDLE);
				startByScanning();
				break;
			case MODE_DISCONNECT_FROM_DEVICE_KEEP_WATCHING:
			case MODE_DISCONNECT_FROM_DEVICE:
				disconnectFromNetwork();
				setProgress(WifiConfigurationProgress.DISCONNECT_DISCONNECTING);
				break;
			case IDLE:
				setProgress(WifiConfigurationProgress.IDLE);
				break;
		}
	}

	public WifiConfigurationOperation getOperation() {
		return operation;
	}

	private void setProgress(WifiConfigurationProgress progress) {
		Log.d(TAG, "Progress change: " + progress);
		this.progress = progress;
		Intent extraIntent = new Intent(ACTION_CONFIG_PROGRESS);
		extraIntent.putExtra(EXTRA_OPERATION, operation);
		extraIntent.putExtra(EXTRA_PROGRESS, progress);

		if (broadcastManager != null) {
			broadcastManager.sendBroadcast(extraIntent);
		}
	}

	public WifiConfigurationProgress getProgress() {
		return progress;
	}

	/**
	 * The broadcast carries the operation in force when the result came. For example, CONNECTED
	 * during MODE_CONNECT_TO_DEVICE is broadcast with MODE_CONNECT_TO_DEVICE, and only then does
	 * the operation become MODE_MAINTAIN_CONNECTIVITY.
	 */
	private void setResult(WifiConfigurationResult result) {
		Log.d(TAG, "Result: " + result);
		Intent extraIntent = new Intent(ACTION_CONFIG_RESULT);
		extraIntent.putExtra(EXTRA_OPERATION, operation);
		extraIntent.putExtra(EXTRA_RESULT, result);

		if (broadcastManager != null) {
			broadcastManager.sendBroadcast(extraIntent);
		}

		switch (result) {
			case CONNECTED:
				setOperation(WifiConfigurationOperation.MODE_MAINTAIN_CONNECTIVITY);
				break;
			case DISCONNECTED:
				// Only resets if history is disconnect only
				if (operation == WifiConfigurationOperation.MODE_DISCONNECT_FROM_DEVICE) {
					setOperation(WifiConfigurationOperation.IDLE);
				}

				// In MODE_DISCONNECT_FROM_DEVICE_KEEP_WATCHING the operation stays non-IDLE, so a
				// scan loop that is already running goes on and can later report
				// ERROR_NETWORK_REAPPEARED.
				break;
			// Every error result, including ERROR_NETWORK_NOT_FOUND from the timeout, returns to
			// IDLE, which ends the scan loop on its next turn.
			default:
				setOperation(WifiConfigurationOperation.IDLE);
		}
	}

	private void startByScanning() {

		// Make sure there are no old copies of the Cleaner network configuration
		removeConfigurationNetwork();

		if (!manager.isWifiEnabled()) {
			Log.e(TAG, "Wifi is not enabled, enabling...");
			// The enable request is not awaited; the code goes on to read the current SSID and
			// scan straight away.
			manager.setWifiEnabled(true);
		}

		// Recorded before joining so that a later disconnect can steer the phone back to this
		// network.
		originalNetworkName = helper.getCurrentNetworkSSID();
		if (originalNetworkName == null) {
			Log.e(TAG, "Wifi is not connected, setting original wifi to null");
		}

		// If the device is already connected to the configuration network,
		// abort and report it.
		if (CONFIG_WIFI_SSID.equals(originalNetworkName)) {
			Log.e(TAG, "Wifi is already connected to " + CONFIG_WIFI_SSID + ", aborting...");
			setResult(WifiConfigurationResult.ERROR_WIFI_CONNECTED_TO_DEVICE);
		} else {
			Log.i(TAG, "Stored original network name: " + originalNetworkName);
			Log.i(TAG, "Scanning for network, want to find " + CONFIG_WIFI_SSID);
			setProgress(WifiConfigurationProgress.CONNECT_SCANNING);
			// The timeout is posted before the first scan, in place of an earlier attempt's. It is
			// cancelled when the network is found, or when all callbacks are cleared on unbind.
			handler.removeCallbacks(scanTimeout);
			handler.postDelayed(scanTimeout, SCAN_TIMEOUT_MS);
			handler.post(scanForNetworks);
		}
	}

	/**
	 * Runs one WifiUtils scan whose results arrive in onScanResults, which posts this runnable
	 * again, so the pair forms a loop that lasts while the operation is not IDLE.
	 */
	private Runnable scanForNetworks = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "operation is " + operation);
			if (operation != WifiConfigurationOperation.IDLE) {
				WifiUtils.withContext(getApplicationContext())
						.scanWifi(CleanerWifiConfigurationService.this)
						.start();
			}
		}
	};

	@Override
	public void onScanResults(List<ScanResult> results) {
		Log.d(TAG, "Scan result: " + results);
		for (ScanResult resultWalk : results) {
			if (CONFIG_WIFI_SSID.equals(resultWalk.SSID) && operation != WifiConfigurationOperation.IDLE) {
				onConfigurationNetworkFound();
				// While the setup network stays visible, it is scanned again every 2000 ms. Each
				// sighting calls onConfigurationNetworkFound again, and the progress checks there
				// stop repeat actions.
				handler.postDelayed(scanForNetworks, 2000);
				return;
			}
		}

		if (operation != WifiConfigurationOperation.IDLE) {
			// Not found: rescan at once with no delay, until the scan timeout sets IDLE or the
			// client unbinds.
			handler.post(scanForNetworks);
		}
	}

	/**
	 * IDLE and MODE_DISCONNECT_FROM_DEVICE have no case, so a sighting in those operations does
	 * nothing.
	 */
	private void onConfigurationNetworkFound() {
		switch (operation) {
			case MODE_MAINTAIN_CONNECTIVITY:
				break;
			case MODE_CONNECT_TO_DEVICE:
				// Progress moves to CONNECT_CONNECTING right away, so later sightings 2000 ms
				// apart don't start a second join.
				if (progress == WifiConfigurationProgress.CONNECT_SCANNING) {
					// The network was seen, so the scan timeout is no longer needed; the join is
					// bounded by CONNECT_TIMEOUT_MS instead.
					handler.removeCallbacks(scanTimeout);
					setProgress(WifiConfigurationProgress.CONNECT_CONNECTING);
					Log.i(TAG, "Found configuration network, going to connect...");
					WifiUtils.withContext(getApplicationContext())
							.connectWith(CONFIG_WIFI_SSID, CONFIG_WIFI_PHRASE)
							.setTimeout(CONNECT_TIMEOUT_MS)
							.onConnectionResult(new ConnectionSuccessListener() {
								@Override
								public void isSuccessful(boolean isSuccess) {
									onConfigurationNetworkConnectionResult(isSuccess);
								}
							})
							.start();
				}
				break;
			case MODE_DISCONNECT_FROM_DEVICE_KEEP_WATCHING:
				// A sighting counts as a failure only after the phone has joined another network;
				// while it is still DISCONNECTING or RECONNECTING, sightings are ignored.
				if (progress == WifiConfigurationProgress.DISCONNECT_RECONNECTED) {
					Log.w(TAG, "Found configuration network, configuration failed.");
					setResult(WifiConfigurationResult.ERROR_NETWORK_REAPPEARED);
				}
				break;
		}
	}

	@Override
	public void onWifiNetworkChanged(@Nullable String oldNetworkName, @Nullable String newNetworkName) {
		Log.e(TAG, "Active network changed: " + oldNetworkName + " -> " + newNetworkName);

		if (CONFIG_WIFI_SSID.equals(newNetworkName)) {
			Log.i(TAG, "Connected to configuration wifi. Operation: " + operation);
			onConnectedToConfigurationNetwork();
		} else if (CONFIG_WIFI_SSID.equals(oldNetworkName)) {
			Log.i(TAG, "Moving away from configuration wifi. Operation: " + operation);
			onDisconnectedFromConfigurationNetwork();
		}

		if (!CONFIG_WIFI_SSID.equals(newNetworkName) && newNetworkName != null) {
			if (originalNetworkName != null) {
				onConnectedToOtherNetwork(newNetworkName);
			}
		}
	}

	/**
	 * The success signal for a join comes from here, through the watcher, and not from the
	 * WifiUtils callback. In MODE_MAINTAIN_CONNECTIVITY a rejoin reports CONNECTED again, while
	 * IDLE and KEEP_WATCHING have no case and do nothing.
	 */
	private void onConnectedToConfigurationNetwork() {
		switch (operation) {
			case MODE_MAINTAIN_CONNECTIVITY:
				setProgress(WifiConfigurationProgress.CONNECT_CONNECTED);
				setResult(WifiConfigurationResult.CONNECTED);
				Log.i(TAG, "Successfully connected to configuration network!");
				break;
			case MODE_CONNECT_TO_DEVICE:
				setProgress(WifiConfigurationProgress.CONNECT_CONNECTED);
				setResult(WifiConfigurationResult.CONNECTED);
				Log.i(TAG, "Successfully connected to configuration network!");
				break;
			case MODE_DISCONNECT_FROM_DEVICE:
				setProgress(WifiConfigurationProgress.DISCONNECT_RECONNECTED);
				setResult(WifiConfigurationResult.DISCONNECTED);
				Log.w(TAG, "Connected to configuration network while trying to disconnect from it?!");
				break;
		}
	}

	private void onDisconnectedFromConfigurationNetwork() {
		Log.e(TAG, "Disconnected. Restoring original network configuration: " + originalNetworkName);
		// Runs in every operation, IDLE included: the setup entry is removed and the saved
		// networks are re-enabled before the operation is checked.
		disconnectFromNetwork();
		switch (operation) {
			case MODE_MAINTAIN_CONNECTIVITY:
				Log.w(TAG, "Warning: Lost connection to device while trying to connect or while configuring!");
				setResult(WifiConfigurationResult.ERROR_DISCONNECTED_FROM_DEVICE);
				break;
			case MODE_CONNECT_TO_DEVICE:
				Log.w(TAG, "Warning: Lost connection to device while trying to connect or while configuring!");
				setResult(WifiConfigurationResult.ERROR_DISCONNECTED_FROM_DEVICE);
				break;
			case MODE_DISCONNECT_FROM_DEVICE_KEEP_WATCHING:
			case MODE_DISCONNECT_FROM_DEVICE:
				Log.i(TAG, "Disconnected from device. We'll hopefully connect to a network soon.");
				// Waits for the watcher to report another network, which onConnectedToOtherNetwork
				// turns into DISCONNECT_RECONNECTED.
				setProgress(WifiConfigurationProgress.DISCONNECT_RECONNECTING);
				break;
		}
	}

	private void onConnectedToOtherNetwork(String networkName) {
		// The setup entry is removed whenever another network is joined, whatever the operation.
		removeConfigurationNetwork();
		switch (operation) {
			case MODE_MAINTAIN_CONNECTIVITY:
				Log.w(TAG, "Connected to other network while trying to connect or while configuring! Aborting...");
				setResult(WifiConfigurationResult.ERROR_DISCONNECTED_FROM_DEVICE);
				break;
			case MODE_CONNECT_TO_DEVICE:
				Log.w(TAG, "Connected to other network while trying to connect or while configuring! Aborting...");
				setResult(WifiConfigurationResult.ERROR_DISCONNECTED_FROM_DEVICE);
				break;
			case MODE_DISCONNECT_FROM_DEVICE_KEEP_WATCHING:
			case MODE_DISCONNECT_FROM_DEVICE:
				Log.i(TAG, "Successfully connected to other network!");
				setProgress(WifiConfigurationProgress.DISCONNECT_RECONNECTED);
				// For MODE_DISCONNECT_FROM_DEVICE this result leads to IDLE. For KEEP_WATCHING the
				// operation stays, and the DISCONNECT_RECONNECTED progress lets the next sighting
				// report ERROR_NETWORK_REAPPEARED.
				setResult(WifiConfigurationResult.DISCONNECTED);
				break;
		}
	}

	/**
	 * Only failures are handled here, and only while the join is still pending; a failure reported
	 * after progress has moved on is ignored.
	 */
	private void onConfigurationNetworkConnectionResult(boolean isSuccess) {
		if (!isSuccess) {
			if (progress == WifiConfigurationProgress.CONNECT_CONNECTING) {
				Log.e(TAG, "Failed to connect to configuration network.");
				setResult(WifiConfigurationResult.ERROR_FAILED_TO_CONNECT);
			}
		}
	}

	private Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			// Does nothing if the operation has changed since the timeout was posted, for example
			// to IDLE.
			if (operation == WifiConfigurationOperation.MODE_CONNECT_TO_DEVICE) {
				Log.e(TAG, "WiFi scan timed out. Failed to connect.");
				setResult(WifiConfigurationResult.ERROR_NETWORK_NOT_FOUND);
			}
		}
	};

	/**
	 * The setup entry is removed first, so restoreNetworks, which re-enables every saved network,
	 * does not turn it back on.
	 */
	private void disconnectFromNetwork() {
		removeConfigurationNetwork();
		helper.restoreNetworks(originalNetworkName);
	}

	private void removeConfigurationNetwork() {
		WifiConfiguration cleanerConfig = helper.getWifiConfiguration(CONFIG_WIFI_SSID);
		if (cleanerConfig != null) {
			Log.i(TAG, "Found network for " + CONFIG_WIFI_SSID + ", cleaning up...");
			// A successful removal is checked by looking the SSID up again; a failed removal or an
			// entry still present leads to the warning.
			boolean result = helper.removeNetwork(cleanerConfig);
			if (result) {
				cleanerConfig = helper.getWifiConfiguration(CONFIG_WIFI_SSID);
			}
			if (!result || cleanerConfig != null) {
				Log.w(TAG, "Failed to remove the network: " + cleanerConfig);
			} else {
				Log.i(TAG, "Successfully removed old network.");
			}
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks Android to recreate the service if its process is killed after it was
		// started.
		return START_STICKY;
	}

	public final class ServiceBinder extends Binder {
		public CleanerWifiConfigurationService getService() {
			return CleanerWifiConfigurationService.this;
		}
	}

	/**
	 * Current SSID without quotes, or null when the phone is not on a network.
	 */
	public String getActiveNetwork() {
		return helper.getCurrentNetworkSSID();
	}
}
