/*
 * Fetches the timer with a GET on the cleaner's versioned base plus "timer" and parses the reply
 * as a TimerModel.
 */
package nl.daldevio.android.link.library.cleaner.timer.request;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.timer.model.TimerModel;

/**
 * Reads the cleaner's start timer, the same resource SetTimerRequest posts to.
 */
public class GetTimerRequest extends CleanerVersionedRequest<TimerModel> {

    public GetTimerRequest(GatewayConnection gatewayConnection, Response.Listener<TimerModel> listener, Response.ErrorListener errorListener) {
        // TimerModel.class tells the JSON parsing which type to build for the listener.
        super(gatewayConnection, Method.GET, TimerModel.class, "", listener, errorListener);
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "timer";
    }
}
