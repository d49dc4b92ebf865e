/*
 * Receives the system WiFi-state and connectivity broadcasts, reads the current SSID through the
 * helper on each one, and tells its single listener only when that SSID differs from the last one
 * seen. startWatching registers the receiver, and stopWatching, which must come after it,
 * unregisters it.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.util.Log;

public class WifiNetworkWatcher extends BroadcastReceiver {
	private static final String TAG = WifiNetworkWatcher.class.getSimpleName();
	private WifiConfigurationHelper helper;
	private String lastNetworkName = null;
	private Listener listener;
	private Context context;

	public WifiNetworkWatcher(Context context) {
		this.context = context;
		this.helper = new WifiConfigurationHelper(context);
	}

	public void startWatching(Listener listener) {
		// The baseline is taken at start, so the first broadcast reports only a real change.
		this.lastNetworkName = this.helper.getCurrentNetworkSSID();
		this.listener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.context.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Active network: " + this.helper.getCurrentNetwork());
		String newNetworkName = this.helper.getCurrentNetworkSSID();
		// Both null means still no network, so nothing is reported. For example, "Home" then
		// "Home" is skipped, while "Home" then null reports ("Home", null).
		if (this.lastNetworkName != null || newNetworkName != null) {
			if (this.lastNetworkName == null || !this.lastNetworkName.equals(newNetworkName)) {
				this.listener.onWifiNetworkChanged(this.lastNetworkName, newNetworkName);
				this.lastNetworkName = newNetworkName;
			}
		}
	}

	public void stopWatching() {
		this.listener = null;
		this.context.unregisterReceiver(this);
	}

	public interface Listener {
		void onWifiNetworkChanged(@Nullable String previousSSID, @Nullable String currentSSID);
	}
}
