package nl.daldevio.android.link.library.deviceconfig.challenge;

/**
 * The cleaner's answer to the account's device-link challenge.
 */
public class DeviceLinkChallengeResponse {

    private String response;

    public String getResponse() {
        return response;
    }
}
