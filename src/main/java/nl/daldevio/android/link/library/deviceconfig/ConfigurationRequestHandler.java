/*
 * Starts the calls to the cleaner's own set-up interface: listing the Wi-Fi networks it sees,
 * reading its handshake (its MAC address), having it answer an account's device-link challenge,
 * and sending it the network to join. Each method only builds the matching request and hands it to
 * the shared queue from CloudConnection, so it returns at once and the result or failure arrives
 * later through the listeners. The MAC address from the handshake and the challenge answer are
 * what the link calls in EasyOnlineRequestHandler take.
 */
package nl.daldevio.android.link.library.deviceconfig;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.deviceconfig.challenge.ChallengeRequest;
import nl.daldevio.android.link.library.deviceconfig.challenge.DeviceLinkChallengeResponse;
import nl.daldevio.android.link.library.deviceconfig.handshake.Handshake;
import nl.daldevio.android.link.library.deviceconfig.handshake.HandshakeRequest;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiConnectRequest;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiConnection;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiNetwork;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiNetworkListRequest;

/**
 * Static entry points for the calls to the cleaner's set-up interface. Each builds one request
 * and enqueues it; the outcome reaches the caller through the listener or error listener.
 */
public class ConfigurationRequestHandler {

    public static void getWifiNetworkList(Response.Listener<WifiNetwork[]> listener, Response.ErrorListener errorListener) {
        WifiNetworkListRequest wifiNetworkListRequest = new WifiNetworkListRequest(listener, errorListener);
        CloudConnection.getRequestQueue().addToRequestQueue(wifiNetworkListRequest);
    }

    /**
     * The challenge to pass is the account's device-link challenge, as
     * EasyOnlineDevicesResponse.getDeviceLinkChallenge() returns it.
     */
    public static void getAccountChallengeResponse(String accountDeviceChallenge, Response.Listener<DeviceLinkChallengeResponse> listener, Response.ErrorListener errorListener) {
        ChallengeRequest challengeRequest = new ChallengeRequest(accountDeviceChallenge, listener, errorListener);
        CloudConnection.getRequestQueue().addToRequestQueue(challengeRequest);
    }

    public static void getHandshake(Response.Listener<Handshake> listener, Response.ErrorListener errorListener) {
        HandshakeRequest handshakeRequest = new HandshakeRequest(listener, errorListener);
        CloudConnection.getRequestQueue().addToRequestQueue(handshakeRequest);
    }

    /**
     * Takes a raw listener, so the compiler checks no reply type for it.
     */
    public static void connectToWifiNetwork(WifiConnection wifiConnection, Response.Listener listener, Response.ErrorListener errorListener) {
        WifiConnectRequest wifiConnectRequest = new WifiConnectRequest(wifiConnection, listener, errorListener);
        CloudConnection.getRequestQueue().addToRequestQueue(wifiConnectRequest);
    }
}
