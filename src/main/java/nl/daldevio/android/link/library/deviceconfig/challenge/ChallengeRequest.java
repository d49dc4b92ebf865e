/*
 * Builds a Volley POST that sends an account challenge string to the device as a JSON object and
 * parses the reply as a DeviceLinkChallengeResponse. The constructor only stores the challenge.
 * getBody serializes it each time Volley asks for the body, and getUrl appends the endpoint path
 * to the base URL supplied by ConfigurationRequest.
 */
package nl.daldevio.android.link.library.deviceconfig.challenge;

import android.util.Log;

import com.android.volley.Response;

import nl.daldevio.android.link.library.deviceconfig.ConfigurationRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST request to the device's api/challenge endpoint.
 */
public class ChallengeRequest extends ConfigurationRequest<DeviceLinkChallengeResponse> {

    private final String TAG = ChallengeRequest.class.getSimpleName();

    private String accountDeviceChallenge;

    public ChallengeRequest(String accountDeviceChallenge, Response.Listener<DeviceLinkChallengeResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, DeviceLinkChallengeResponse.class, "", listener, errorListener);
        this.accountDeviceChallenge = accountDeviceChallenge;
    }

    @Override
    public byte[] getBody() {
        // If building the JSON throws, this empty default is kept, so the request is still sent,
        // with an empty body.
        String parameters = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("challenge", this.accountDeviceChallenge);

            parameters = jsonObject.toString();

            Log.d(TAG, parameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parameters.getBytes();
    }

    @Override
    public String getUrl() {
        // The suffix is joined with no separator, so the superclass URL has to end where
        // "api/challenge" can follow directly.
        return super.getUrl() + "api/challenge";
    }
}
