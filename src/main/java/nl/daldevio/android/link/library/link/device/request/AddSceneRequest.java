/*
 * Posts a scene device to the gateway's "devices/" path under the versioned base URL. The
 * constructor passes an empty body string, and getBody instead serializes the stored
 * SceneDeviceModel with the inherited Jackson mapper when the body is requested.
 */
package nl.daldevio.android.link.library.link.device.request;

import android.util.Log;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.base.LinkJsonRequest;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;
import nl.daldevio.android.link.library.link.device.model.base.DeviceModel;
import nl.daldevio.android.link.library.link.device.model.scene.SceneDeviceModel;

public class AddSceneRequest extends LinkVersionedRequest {

	private static final String TAG = "AddSceneRequest";
	private SceneDeviceModel device;
    private static final int DEVICE_CONNECT_TIMEOUT = 5000;


    public AddSceneRequest(GatewayConnection connection, SceneDeviceModel device, Response.Listener<SceneDeviceModel> listener, Response.ErrorListener errorListener) {
		super(connection, Method.POST, DeviceModel.class, "", listener, errorListener);
		this.device = device;
        // The short timeout constant is the first policy argument, followed by 1 and a zero
        // multiplier.
        setRetryPolicy(new LinkJsonRequest.Policy(DEVICE_CONNECT_TIMEOUT, 1, 0f));
	}

	@Override
	public String getUrl() {
		return super.getUrl() + "devices/";
	}

	@Override
	public byte[] getBody() {
		String body = "";
		// If serialization throws, only the stack trace is printed and the body stays empty, so a
		// zero-length byte array is posted.
		try {
			body = mapper.writeValueAsString(device);
            // Logs the JSON at debug level before it is sent.
            Log.d(TAG, body);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return body.getBytes();
	}
}
