/*
 * Saves the cleaning schedule for one day by posting that day's start time and active flag to a
 * URL that ends in the day's value. The reply is parsed as a CleanerScheduleItem.
 */
package nl.daldevio.android.link.library.cleaner.schedule.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.fabric.sdk.android.Fabric;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerScheduleItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDayScheduleRequest extends CleanerVersionedRequest {
    private CleanerScheduleItem item;

    public SetDayScheduleRequest(GatewayConnection gatewayConnection, CleanerScheduleItem scheduleItem, Response.Listener<CleanerScheduleItem> listener, Response.ErrorListener errorListener){
        super(gatewayConnection, Method.POST, CleanerScheduleItem.class, "", listener, errorListener);
        this.item = scheduleItem;
    }

    public String getUrl(){
        // The day is part of the path, so each request updates one day and the item must have a
        // day set.
        return super.getUrl() + "schedule/" + item.getDay().getValue();
    }

    @Override
    public byte[] getBody() {
        JSONObject js = new JSONObject();
        try {
            // The start time is formatted as 24-hour hours and minutes, so half past two in the
            // afternoon is sent as 14:30.
            js.put("startTime", item.getStartTime().toString("HH:mm"));
            // The active flag is sent with the start time, so an inactive day still keeps its
            // start time on the server.
            js.put("active", item.isActive());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return js.toString().getBytes();
    }

    @Override
    public void deliverError(VolleyError error) {
        Fabric.isInitialized();
        super.deliverError(error);
    }

    protected String fabricRequestTag(){
        return "Vacuum API Issue: move request failed";
    }
}
