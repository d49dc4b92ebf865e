/*
 * Posts the chosen sound mode to the cleaner's configure endpoint as a one-key JSON object and
 * expects a CleanerModel in reply.
 */
package nl.daldevio.android.link.library.cleaner.config.sound;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.fabric.sdk.android.Fabric;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CleanerSetSoundModeRequest extends CleanerVersionedRequest{
    private SoundModeEnum soundModeEnum;

    public CleanerSetSoundModeRequest(GatewayConnection gatewayConnection, SoundModeEnum mode, Response.Listener<CleanerModel> listener, Response.ErrorListener errorListener) {
        // Volley sends the request to whatever getUrl returns, so the address comes from that
        // override and not from this empty argument.
        super(gatewayConnection, Method.POST, CleanerModel.class, "", listener, errorListener);
        this.soundModeEnum = mode;
    }

    @Override
    public String getUrl(){
        return super.getUrl() + "configure";
    }

    @Override
    public void deliverError(VolleyError error) {
        Fabric.isInitialized();
        super.deliverError(error);
    }

    protected String fabricRequestTag(){
        return "Vacuum API Issue: sound request failed";
    }

    @Override
    public byte[] getBody() {
        JSONObject js = new JSONObject();
        try {
            // The body is an object whose sound value is the mode's type string. A null mode
            // throws NullPointerException here, which the JSONException catch does not handle.
            js.put("sound", getSoundModeEnum().getTypeString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return js.toString().getBytes();
    }

    public SoundModeEnum getSoundModeEnum() {
        return soundModeEnum;
    }

    /**
     * getBody reads this field when the request is sent, so a change made before dispatch changes
     * the payload.
     */
    public void setSoundModeEnum(SoundModeEnum soundModeEnum) {
        this.soundModeEnum = soundModeEnum;
    }
}
