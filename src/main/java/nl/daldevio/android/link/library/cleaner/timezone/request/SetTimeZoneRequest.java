/*
 * Posts a new time zone to the cleaner's settings endpoint and parses the reply as a
 * TimeZoneResponse for the listener. The body carries only the zone's ID. On failure, if Fabric is
 * set up, an Answers custom event named by fabricRequestTag is logged with the zone ID, and the
 * error is always passed on to the error listener afterwards.
 */
package nl.daldevio.android.link.library.cleaner.timezone.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.timezone.response.TimeZoneResponse;

import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class SetTimeZoneRequest extends CleanerVersionedRequest {
    private DateTimeZone timeZone;

    public SetTimeZoneRequest(GatewayConnection gatewayConnection, DateTimeZone timeZone, Response.Listener<TimeZoneResponse> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.POST, TimeZoneResponse.class, "", listener, errorListener);
        this.timeZone = timeZone;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "settings";
    }

    @Override
    public byte[] getBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends the Joda zone ID, for example "Europe/Amsterdam", not an offset, so the device
            // gets the named zone rather than a fixed shift.
            jsonObject.put("timezone", timeZone.getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString().getBytes();
    }

    @Override
    public void deliverError(VolleyError error) {
        // Logging is skipped when Fabric was never initialized, so Answers is only called once it
        // is set up.
        if (Fabric.isInitialized()) {
            CustomEvent requestError = new CustomEvent(fabricRequestTag()).putCustomAttribute("TimeZone", timeZone.getID());
            Answers.getInstance().logCustom(requestError);
        }
        // Runs whether or not the event was logged, so the caller's error listener is always
        // reached.
        super.deliverError(error);
    }

    @Override
    protected String fabricRequestTag() {
        // Used as the Answers event name in deliverError.
        return "Vacuum API Issue: SetTimeZoneRequest request failed";
    }
}
