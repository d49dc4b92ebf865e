/*
 * The steps of the cleaner Wi-Fi setup; ESP_SERVICE_SUCCESS ends the activity instead of showing a
 * page.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.activity;

public enum CleanerEspSetupStatus {
	ENABLE_WI_FI,
	REQUEST_LOC_PERMISSION_FOR_SSID,
	INVALID_5GHZ_NETWORK,
	INPUT_WI_FI_CREDENTIALS,
	ESP_SERVICE_RUNNING,
	ESP_SERVICE_ERROR,
	ESP_SERVICE_SUCCESS
}
