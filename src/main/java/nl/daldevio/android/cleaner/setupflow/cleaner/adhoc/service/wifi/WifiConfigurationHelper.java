/*
 * Wraps WifiManager for lookups by SSID on saved networks, removing an entry, reading the current
 * SSID, and re-enabling saved networks with one preferred. Saved entries hold SSIDs in double
 * quotes, so lookups quote the name first, and current SSIDs are returned without quotes.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

public class WifiConfigurationHelper {
	private WifiManager wifiManager;

	public WifiConfigurationHelper(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Returns the first saved entry whose stored SSID equals the quoted name, or null if there is
	 * none or the saved list is null.
	 */
	public WifiConfiguration getWifiConfiguration(String ssid) {
		List<WifiConfiguration> networks = this.wifiManager.getConfiguredNetworks();
		if (networks != null) {
			ssid = convertToQuotedString(ssid);

			for (WifiConfiguration config : networks) {
				if (ssid.equals(config.SSID)) {
					return config;
				}
			}
		}

		return null;
	}

	public boolean removeNetwork(@Nullable WifiConfiguration config) {
		// A null entry counts as removed and gives true.
		return config == null || this.wifiManager.removeNetwork(config.networkId);
	}

	@Nullable
	public String getCurrentNetworkSSID() {
		WifiInfo info = this.wifiManager.getConnectionInfo();
		// A missing connection info object, or a BSSID that is null or all zeros, is taken as no
		// network and gives null.
		return info != null && info.getBSSID() != null && !info.getBSSID().equals("00:00:00:00:00:00") ? trimQuotes(info.getSSID()) : null;
	}

	public WifiInfo getCurrentNetwork() {
		return this.wifiManager.getConnectionInfo();
	}

	/**
	 * Does nothing for a null SSID. Otherwise every saved entry is enabled, and only the one whose
	 * quoted SSID matches gets true, asking the platform to connect to it.
	 */
	public void restoreNetworks(@Nullable String preferredSSID) {
		if (preferredSSID != null) {
			preferredSSID = convertToQuotedString(preferredSSID);
			List<WifiConfiguration> networks = this.wifiManager.getConfiguredNetworks();
			if (networks != null && !networks.isEmpty()) {
				for (WifiConfiguration network : networks) {
					boolean preferred = network.SSID.equals(preferredSSID);
					this.wifiManager.enableNetwork(network.networkId, preferred);
				}
			}
		}
	}

	private static String convertToQuotedString(String ssid) {
		if (TextUtils.isEmpty(ssid)) {
			return "";
		} else {
			int lastPos = ssid.length() - 1;
			// For example, Home becomes "Home", while "Home" stays as it is; null or empty gives
			// the empty string.
			return lastPos >= 0 && (ssid.charAt(0) != '"' || ssid.charAt(lastPos) != '"') ? "\"" + ssid + "\"" : ssid;
		}
	}

	public static String trimQuotes(@Nullable String str) {
		// Strips any run of leading and trailing quotes: "Home" becomes Home, and null or empty is
		// returned unchanged.
		return str != null && !str.isEmpty() ? str.replaceAll("^\"*", "").replaceAll("\"*$", "") : str;
	}
}
