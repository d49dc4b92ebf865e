/*
 * Updates a device by sending a PUT of the whole DeviceModel, serialized with the inherited
 * Jackson mapper, to "devices/{id}". The URL and the body are both derived from the stored device
 * when Volley asks for them.
 */
package nl.daldevio.android.link.library.link.device.request;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.base.LinkJsonRequest;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;
import nl.daldevio.android.link.library.link.device.model.base.DeviceModel;

public class DeviceEditRequest extends LinkVersionedRequest {

    private DeviceModel device;

    private static final int DEVICE_CONNECT_TIMEOUT = 5000;

    public DeviceEditRequest(GatewayConnection connection, DeviceModel device, Response.Listener<DeviceModel> deviceListener, Response.ErrorListener errorListener) {
        super(connection, Method.PUT, DeviceModel.class, "", deviceListener, errorListener);
        // Must not be null, since getUrl reads its id and getBody serializes it.
        this.device = device;
        setRetryPolicy(new LinkJsonRequest.Policy(DEVICE_CONNECT_TIMEOUT, 1, 0f));
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "devices/" + device.getId();
    }

    @Override
    public byte[] getBody() {
        String body = "";
        // On a JsonProcessingException the body stays empty, so a zero-length PUT is sent to the
        // same URL.
        try {
            body = mapper.writeValueAsString(device);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return body.getBytes();
    }
}
