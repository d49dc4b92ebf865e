/*
 * Posts the fixed command {"command": "skiptest"} to "devices/{id}/configure" for one device and
 * expects no parsed result (Void). The device id is only used to build the URL; the body never
 * changes.
 */
package nl.daldevio.android.link.library.link.device.request;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SmokeSkipTestRequest extends LinkVersionedRequest {

    private int deviceId;

    public SmokeSkipTestRequest(GatewayConnection connection, int deviceId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // The empty body string is replaced by the overridden getBody.
        super(connection, Method.POST, Void.class, "", listener, errorListener);
        this.deviceId = deviceId;
    }

    @Override
    public String getUrl() {
        // Reads the id through the getter, so setDeviceId before sending changes the target; for
        // example, id 7 gives ".../devices/7/configure".
        return super.getUrl() + "devices/" + getDeviceId() + "/configure";
    }

    @Override
    public byte[] getBody() {
            JSONObject data = new JSONObject();
            try {
                data.put("command", "skiptest");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Prints the JSON to standard output each time the body is requested.
            System.out.println("Sending requestBody: " + data.toString());
        return data.toString().getBytes();
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
