/*
 * Declares what the ad hoc setup fragments need from the screen that hosts them: dialog helpers,
 * flow actions, and getters and setters for state that several screens share. That state includes
 * the current status, the chosen network and password, the challenge values and the last Wi-Fi
 * result. Fragments in this document write flags such as instructions-seen and
 * opened-manual-settings, and later screens read them back.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.activity;

import com.afollestad.materialdialogs.MaterialDialog;

import nl.daldevio.android.cleaner.setupflow.base.IScreenFlowHandler;
import nl.daldevio.android.cleaner.setupflow.cleaner.adhoc.service.wifi.WifiConfigurationResult;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiNetwork;

public interface ICleanerAdHocSetupHandler extends IScreenFlowHandler {

    // loading functions
    void showLoadingProgress(String title, String message);

    void dismissLoadingDialog();

    void showMessageDialog(
            String title,
            String content,
            String positiveText,
            String negativeText,
            MaterialDialog.SingleButtonCallback positiveCallback,
            MaterialDialog.SingleButtonCallback negativeCallback);

    // flow handling
    void resetService();

    /**
     * Starts the connection to the cleaner's setup network; its progress is reported through the
     * Wi-Fi configuration listener and results.
     */
    void connectToConfigurationNetwork();

    void checkLocationPermission();

    void resumeSetup();

    // getters
    AdHocSetupStatus getCurrentSetupStatus();

    GatewayConnection getConnection();

    boolean isGoBack();

    boolean isPairingMode();

    boolean haveCorrectPhoneSettings();

    boolean haveLocationPermission();

    boolean openedManualWifiSettings();

    String getMacAddress();

    String getDeviceLinkChallengeResponse();

    String getAccountDeviceChallenge();

    WifiConfigurationResult getLastWifiResult();

    WifiNetwork getWifiNetwork();

    String getWifiPassword();

    boolean areInstructionsSeen();

    // setters
    void setGoBack(boolean isGoingBack);

    void setCurrentSetupStatus(AdHocSetupStatus currentSetupStatus);

    void setPairingMode(boolean pairingMode);

    void onWifiConfigurationTimeout();

    void adHocCleanerNotFound();

    /**
     * Set to true after a screen launches the system Wi-Fi settings. The manual connect screen
     * reads it on every resume to decide which buttons to show.
     */
    void setOpenedManualWifiSettings(boolean openedManualWifiSettings);

    void setWifiNetwork(WifiNetwork wifiNetwork);

    void setWifiPassword(String wifiPassword);

    void setMacAddress(String macAddress);

    void setDeviceLinkChallengeResponse(String deviceLinkChallengeResponse);

    void setAccountDeviceChallenge(String accountDeviceChallenge);

    void setInstructionsSeen(boolean instructionsSeen);

    /**
     * Passing null clears the stored result, and the could-not-connect screen then keeps its
     * generic description.
     */
    void setLastWifiResult(WifiConfigurationResult result);

}
