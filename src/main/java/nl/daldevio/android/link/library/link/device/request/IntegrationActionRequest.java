/*
 * Sets a device's state by posting {"status": <type>} to "devices/{id}/state". The target id and
 * the state are held in fields that getUrl and getBody read each time Volley calls them, so the
 * setters change what is sent only if they are called before the request goes out.
 */
package nl.daldevio.android.link.library.link.device.request;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;
import nl.daldevio.android.link.library.link.device.model.base.SwitchStateStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationActionRequest extends LinkVersionedRequest {

	private static final String TAG = "IntegrationActionRequest";
	private SwitchStateStatus state;
	private int deviceId;

	public IntegrationActionRequest(GatewayConnection connection, int deviceId, SwitchStateStatus
			state, Response.Listener<Object> listener, Response.ErrorListener
									errorListener) {
		// Object.class is the response type, so the reply is not bound to a specific model.
		super(connection, Method.POST, Object.class, "", listener, errorListener);
		this.state = state;
		this.deviceId = deviceId;
	}

	@Override
	public String getUrl() {
		return super.getUrl() + "devices/" + deviceId + "/state";
	}

	@Override
	public byte[] getBody() {
		JSONObject json = new JSONObject();
		try {
			// state.getType() supplies the value, so a null state fails here with a
			// NullPointerException rather than sending a body.
			json.put("status", state.getType());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString().getBytes();
	}

	public SwitchStateStatus getState() {
		return state;
	}

	/**
	 * The body built by getBody follows the state held at the moment Volley calls it.
	 */
	public void setState(SwitchStateStatus state) {
		this.state = state;
	}

	public int getDeviceId() {
		return deviceId;
	}

	/**
	 * getUrl reads this field directly, so the path follows the latest value.
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
}
