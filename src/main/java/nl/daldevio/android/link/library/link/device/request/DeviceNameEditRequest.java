/*
 * Renames a device with a PUT to "devices/{id}" whose body holds only a "name" field. Unlike
 * DeviceEditRequest, no full model is serialized, so other device fields are not included in the
 * request.
 */
package nl.daldevio.android.link.library.link.device.request;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.base.LinkJsonRequest;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;
import nl.daldevio.android.link.library.link.device.model.base.DeviceModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNameEditRequest extends LinkVersionedRequest {

    private int deviceId;
    private String deviceName;

    private static final int DEVICE_CONNECT_TIMEOUT = 5000;

    /**
     * The empty body string given to super is not used for sending, because getBody is overridden
     * below.
     */
    public DeviceNameEditRequest(GatewayConnection connection, int id, String name, Response.Listener<DeviceModel> deviceListener, Response.ErrorListener errorListener) {
        super(connection, Method.PUT, DeviceModel.class, "", deviceListener, errorListener);
        deviceId = id;
        deviceName = name;
        setRetryPolicy(new LinkJsonRequest.Policy(DEVICE_CONNECT_TIMEOUT, 1, 0f));
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "devices/" + deviceId;
    }

    @Override
    public byte[] getBody() {
        JSONObject data = new JSONObject();
        try {
            // A null name removes the key, giving "{}" as the body, for example.
            data.put("name", deviceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes() uses the platform default charset.
        return data.toString().getBytes();
    }
}
