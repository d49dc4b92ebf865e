/*
 * Callbacks that report progress and results, each with the operation in force, plus a timeout.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi;

public interface WifiConfigurationListener {
		void onWifiConfigurationProgress(WifiConfigurationOperation operation, WifiConfigurationProgress progress);
		void onWifiConfigurationResult(WifiConfigurationOperation operation, WifiConfigurationResult result);
		void onWifiConfigurationTimeout();
}
