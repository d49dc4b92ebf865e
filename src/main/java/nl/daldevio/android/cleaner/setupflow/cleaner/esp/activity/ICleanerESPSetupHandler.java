/*
 * Contract that the hosting activity of the ESP cleaner setup fulfils for its screens. It carries
 * the shared setup state: status, target SSID and BSSID, WiFi password, and the intro, name and
 * instruction flags. It also offers the actions the screens trigger, such as starting the link,
 * checking location permission and resetting. Fragments obtain it by casting their host in
 * EspSetupBaseFragment.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.activity;

import nl.daldevio.android.cleaner.setupflow.base.IScreenFlowHandler;
import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.LocalCleaner;
import nl.daldevio.android.cleaner.util.wifi.WifiHelper;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;

public interface ICleanerESPSetupHandler extends IScreenFlowHandler {

    CleanerEspSetupStatus getCurrentSetupStatus();

    void setCurrentSetupStatus(CleanerEspSetupStatus status);

    String getSSIDToConnectTo();

    void setSSIDToConnectTo(String ssid);

    String getBSSIDToConnectTo();

    void setBSSIDToConnectTo(String bssid);

    String getWiFiPassword();

    void setWiFiPassword(String password);

    boolean isNameSet(boolean flag);

    void setNameSet(boolean isNameSet);

    boolean isIntroSeen();

    void setIntroSeen(boolean isIntroSeen);

    void setLinkedGateway(AuthGatewayModel gateway);

    LocalCleaner getCleanerToLink();

    GatewayConnection getConnection();

    boolean hasReadEspInstructions();

    void setHasReadEspInstructions(boolean hasRead);

    void startCleanerLinking();

    void checkLocationPermission();

    WifiHelper getWifiHelper();

    /**
     * The error screen calls this before it clears the password and the instructions flag and
     * steps back.
     */
    void resetService();

    void resumeSetup();

    boolean isCurrentlyConnectedToWifi(WifiHelper wifiHelper);

    boolean isCurrentlyConnectedTo24Ghz(WifiHelper wifiHelper);
}
