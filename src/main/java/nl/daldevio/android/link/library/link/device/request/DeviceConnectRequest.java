/*
 * Asks the gateway to connect a new device of a given type and name by posting to
 * "devices/connect" and parsing the reply as a DeviceModel. The JSON body is built up front by a
 * static helper. On success, an analytics event with the device type is logged before the listener
 * receives the model.
 */
package nl.daldevio.android.link.library.link.device.request;

import com.android.volley.Response;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.base.LinkJsonRequest;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;
import nl.daldevio.android.link.library.link.device.model.base.DeviceModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceConnectRequest extends LinkVersionedRequest<DeviceModel> {
	
	public static String TAG = "DeviceConnectRequest";
	String deviceName = "";
	String deviceType = "";

	public DeviceConnectRequest(GatewayConnection connection, String type, String name, Response.Listener<DeviceModel> deviceListener, Response.ErrorListener errorListener){
		// createRequestBody is static, which allows it to be called inside the super(...)
		// arguments before any instance field exists.
		super(connection, Method.POST, DeviceModel.class, createRequestBody(type, name), deviceListener, errorListener);
		deviceName = name;
		deviceType = type;
        // Uses 30000 as the first policy argument, larger than the 5000 used by the other device
        // requests, with 0 and a zero multiplier after it.
        setRetryPolicy(new LinkJsonRequest.Policy(30000, 0, 0f));
	}

	@Override
	public String getUrl(){
		return super.getUrl() + "devices/connect";
	}

	@Override
	protected void deliverResponse(DeviceModel response) {
		// The event is only logged when Fabric was set up; the response is delivered either way.
		if (Fabric.isInitialized()) {
			Answers.getInstance().logCustom(new CustomEvent("Behavior: Device added")
				.putCustomAttribute("DeviceType", deviceType));
		}
		super.deliverResponse(response);
	}


	public static String createRequestBody(String type, String name){
		JSONObject data = new JSONObject();
		try {
			// The same type string is written under both "type" and "deviceType".
			data.put("type", type);
			data.put("deviceType", type);
			// With org.json, a null name removes the key, so the body then holds only the two type
			// fields.
			data.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("Sending requestBody: " + data.toString());
		return data.toString();
	}

}
