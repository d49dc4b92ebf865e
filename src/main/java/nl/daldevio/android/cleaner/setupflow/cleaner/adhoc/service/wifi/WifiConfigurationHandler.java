/*
 * Contract for an object that takes a listener and joins or leaves the setup network.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi;

public interface WifiConfigurationHandler {
	void setConfigurationListener(WifiConfigurationListener configurationListener);
	void connectToConfigurationNetwork();
	void disconnectFromConfigurationNetwork(boolean restoreOriginal);
}
