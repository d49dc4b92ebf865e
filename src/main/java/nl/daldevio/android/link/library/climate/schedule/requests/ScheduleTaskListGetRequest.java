/*
 * Reads every schedule task with a GET on the climate base plus "schedule/" and parses the reply
 * as a ScheduleTaskModel array. Each task keeps its id, and its other properties go into the
 * model's values map.
 */
package nl.daldevio.android.link.library.climate.schedule.requests;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.climate.base.ClimateJsonRequest;
import nl.daldevio.android.link.library.climate.schedule.model.ScheduleTaskModel;

/**
 * Reads all schedule tasks of the climate device.
 */
public class ScheduleTaskListGetRequest extends ClimateJsonRequest<ScheduleTaskModel[]> {

    public ScheduleTaskListGetRequest(GatewayConnection gatewayConnection, Response.Listener<ScheduleTaskModel[]> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.GET, ScheduleTaskModel[].class, "", listener, errorListener);
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "schedule/";
    }
}
