/*
 * Lists the screens of the ad hoc cleaner setup flow: the setup steps first, then the two account
 * linking steps.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.activity;

public enum AdHocSetupStatus {

    // setup steps
    AD_HOC_SET_UP_INSTRUCTIONS,
    ENABLE_WI_FI,
    REQUEST_LOC_PERMISSION_FOR_SSID,
    LOCATION_SETTINGS_INCORRECT,
    CONNECTING_TO_CLEANER_AD_HOC,
    CONNECTING_FAILED,
    MANUAL_CONNECT_TO_CLEANER,
    SELECT_WIFI_NETWORK,
    INPUT_WI_FI_CREDENTIALS,

    // linking steps
    LINKING_DEVICE_TO_ACCOUNT,
    LINKING_SUCCESS
}
