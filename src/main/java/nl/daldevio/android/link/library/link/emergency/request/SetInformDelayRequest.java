/*
 * Sets how emergency notifications are delayed by posting {"handling": <type>} to the "emergency/"
 * path. The InformDelayEnum is turned into its type value only when the body is built.
 */
package nl.daldevio.android.link.library.link.emergency.request;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;
import nl.daldevio.android.link.library.link.emergency.model.InformDelayEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class SetInformDelayRequest extends LinkVersionedRequest {

	private InformDelayEnum delay;

	public SetInformDelayRequest(GatewayConnection connection, InformDelayEnum delay,
								 Response.Listener<Object> listener, Response.ErrorListener errorListener) {
		// A null body string is passed because getBody supplies the payload.
		super(connection, Method.POST, Object.class, null, listener, errorListener);
		this.delay = delay;
	}

	@Override
	public byte[] getBody() {
		JSONObject json = new JSONObject();
		try {
			// A null delay throws a NullPointerException here rather than being caught as a
			// JSONException.
			json.put("handling", delay.getType());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString().getBytes();
	}

	@Override
	public String getUrl() {
		return super.getUrl() + "emergency/";
	}

	@Override
	protected String fabricRequestTag() {
		return "Link Issue: Emergency request failed";
	}

}
