/*
 * Starts the cloud account and appliance calls for the app. Account calls take the e-mail and,
 * where the cloud checks the login, the hashed password, while the shop login, rename and unlink
 * calls take a GatewayConnection for the appliance involved. A linking run takes the device-link
 * challenge from requestDevices, gets the cleaner's answer through
 * ConfigurationRequestHandler.getAccountChallengeResponse and its MAC address through
 * getHandshake, then calls linkApplianceToAccountWithChallenge. Every method returns at once, and
 * the class keeps no state between calls.
 */
package nl.daldevio.android.link.library.easyonline.v1.base;

import com.android.volley.Request;
import com.android.volley.Response;

import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.appliance.EasyOnlineIdentifyApplianceRequest;
import nl.daldevio.android.link.library.easyonline.v1.appliance.EasyOnlineLinkApplianceRequest;
import nl.daldevio.android.link.library.easyonline.v1.appliance.EasyOnlineLinkApplianceWithChallengeRequest;
import nl.daldevio.android.link.library.easyonline.v1.appliance.EasyOnlineRenameApplianceRequest;
import nl.daldevio.android.link.library.easyonline.v1.appliance.EasyOnlineUnlinkApplianceRequest;
import nl.daldevio.android.link.library.easyonline.v1.authentication.account.request.EasyOnlineAccountExistsRequest;
import nl.daldevio.android.link.library.easyonline.v1.authentication.account.request.EasyOnlineAccountInformationRequest;
import nl.daldevio.android.link.library.easyonline.v1.authentication.account.request.EasyOnlineEditAccountInformationRequest;
import nl.daldevio.android.link.library.easyonline.v1.authentication.account.response.EasyOnlineAccountInformationResponse;
import nl.daldevio.android.link.library.easyonline.v1.authentication.linksetup.response.DevicePackage;
import nl.daldevio.android.link.library.easyonline.v1.authentication.login.request.EasyOnlineDeviceTokenRequest;
import nl.daldevio.android.link.library.easyonline.v1.authentication.login.request.EasyOnlineRecoverPasswordRequest;
import nl.daldevio.android.link.library.easyonline.v1.authentication.login.response.EasyOnlineTokenResponse;
import nl.daldevio.android.link.library.easyonline.v1.authentication.signup.request.EasyOnlineSignupRequest;
import nl.daldevio.android.link.library.easyonline.v1.authentication.signup.response.EasyOnlineSignupResponse;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTokenModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;
import nl.daldevio.android.link.library.easyonline.v1.gateway.request.EasyOnlineDevicesRequest;
import nl.daldevio.android.link.library.easyonline.v1.gateway.response.EasyOnlineDevicesResponse;
import nl.daldevio.android.link.library.easyonline.v1.shop.request.ShopLoginUrlRequest;
import nl.daldevio.android.link.library.easyonline.v1.shop.response.ShopLoginUrlResponse;

/**
 * Static entry points for the cloud account and appliance calls. Each builds one request and puts
 * it on the cloud request queue; the outcome reaches the caller only through the listener or the
 * error listener.
 */
public class EasyOnlineRequestHandler {

    /**
     * The single place where requests reach the shared cloud queue; each public method builds a
     * request and passes it here, so a call only enqueues and returns.
     */
    private static void add(Request request) {
        CloudConnection.getRequestQueue().addToRequestQueue(request);
    }

    /**
     * The account's appliances and device-link challenge. A wrong password gives 401, an unknown
     * e-mail address 404.
     */
    public static void requestDevices(String username, String hashedPassword,
                                      Response.Listener<EasyOnlineDevicesResponse> listener, Response.ErrorListener errorListener) {
        // Also serves as the login check, since the account goes in its Basic auth header;
        // EasyOnlineDevicesResponse.getGateways turns the reply into connections without a token.
        add(new EasyOnlineDevicesRequest(username, hashedPassword, listener, errorListener));
    }

    public static void requestGatewayToken(String username, String hashedPassword, String identifier,
                                           Response.Listener<EasyOnlineTokenResponse> listener, Response.ErrorListener errorListener) {
        // The identifier names one of the account's appliances, such as
        // AuthGatewayModel.getIdentifier() from the devices reply; the token in the reply is for
        // that appliance.
        add(new EasyOnlineDeviceTokenRequest(username, hashedPassword, identifier, listener, errorListener));
    }

    /**
     * The listener is raw because the reply is an empty body read as Object; a 2xx means the
     * address has an account, and 404, meaning none, arrives through the error listener.
     */
    public static void checkWhetherAccountExists(String email, Response.Listener listener, Response.ErrorListener errorListener) {
        add(new EasyOnlineAccountExistsRequest(email, listener, errorListener));
    }

    public static void requestSignup(String name, String email, String country, String language, String source, boolean newsletter,
                                     Response.Listener<EasyOnlineSignupResponse> listener, Response.ErrorListener errorListener) {
        // On success the listener gets the new account's hashed password, which the calls that
        // take hashedPassword then use; an address that already has an account gives 409.
        add(new EasyOnlineSignupRequest(name, email, country, language, source, newsletter, listener, errorListener));
    }

    public static void recoverUserPassword(String email, Response.Listener listener, Response.ErrorListener errorListener) {
        // Only the e-mail is sent; an unknown address gives 404 on the error listener.
        add(new EasyOnlineRecoverPasswordRequest(email, listener, errorListener));
    }

    public static void getAccountInformation(String email, String hashedPassword,
                                             Response.Listener<EasyOnlineAccountInformationResponse> listener, Response.ErrorListener errorListener) {
        add(new EasyOnlineAccountInformationRequest(email, hashedPassword, listener, errorListener));
    }

    /**
     * The listener is raw, but the request parses the reply as
     * EasyOnlineAccountInformationResponse, the name as stored.
     */
    public static void editAccountInformation(String email, String hashedPassword, String name,
                                              Response.Listener listener, Response.ErrorListener errorListener) {
        add(new EasyOnlineEditAccountInformationRequest(email, hashedPassword, name, listener, errorListener));
    }

    public static void getLoginUrl(GatewayConnection connection, String type, String page,
                                   Response.Listener<ShopLoginUrlResponse> listener, Response.ErrorListener errorListener) {
        // Unlike the account calls it takes a GatewayConnection instead of an e-mail and password,
        // and passes type and page on to ShopLoginUrlRequest.
        add(new ShopLoginUrlRequest(connection, type, page, listener, errorListener));
    }

    /**
     * Renames the connection's appliance; the reply is the appliance as stored.
     */
    public static void renameAppliance(GatewayConnection connection, String name,
                                       Response.Listener<AuthGatewayModel> listener, Response.ErrorListener errorListener) {
        add(new EasyOnlineRenameApplianceRequest(connection, name, listener, errorListener));
    }

    /**
     * The cloud answers with an empty body, so the listener gets null.
     */
    public static void unlinkApplianceFromAccount(GatewayConnection connection, String identifier,
                                                  Response.Listener<DevicePackage> listener, Response.ErrorListener errorListener) {
        add(new EasyOnlineUnlinkApplianceRequest(connection, identifier, listener, errorListener));
    }

    /**
     * Links the appliance with the password it handed out. An appliance that is already linked
     * gives 409.
     */
    public static void linkApplianceToAccount(String username, String hashedPassword, AuthGatewayTypeEnum type,
                                              String macAddress, String devicePassword,
                                              Response.Listener<AuthGatewayTokenModel> listener, Response.ErrorListener errorListener) {
        // The request's constructor takes the type last, after the MAC address and device
        // password, so the arguments are reordered here; swapping macAddress and devicePassword
        // would still compile but send the wrong values.
        add(new EasyOnlineLinkApplianceRequest(username, hashedPassword, macAddress, devicePassword, type, listener, errorListener));
    }

    /**
     * Links the appliance with the account's device-link challenge and the appliance's response to
     * it.
     */
    public static void linkApplianceToAccountWithChallenge(String username, String hashedPassword, AuthGatewayTypeEnum type,
                                                           String macAddress, String challenge, String challengeResponse,
                                                           Response.Listener<AuthGatewayTokenModel> listener, Response.ErrorListener errorListener) {
        // Same reordering as linkApplianceToAccount: type goes last, after MAC address, challenge
        // and challenge response; the challenge comes from requestDevices and the response from
        // ConfigurationRequestHandler.getAccountChallengeResponse.
        add(new EasyOnlineLinkApplianceWithChallengeRequest(username, hashedPassword, macAddress, challenge, challengeResponse, type, listener, errorListener));
    }

    public static void getGatewayByTypeAndMacAddress(String macAddress, AuthGatewayTypeEnum type,
                                                     Response.Listener<AuthGatewayModel> listener, Response.ErrorListener errorListener) {
        // Takes no account credentials: the appliance is looked up by MAC address and type alone,
        // and the listener gets it as an AuthGatewayModel.
        add(new EasyOnlineIdentifyApplianceRequest(macAddress, type, listener, errorListener));
    }
}
