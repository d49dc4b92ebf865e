/*
 * Fetches the status with a GET on the versioned base plus "status" and parses the whole reply as
 * one CleanerModel, whose status, program and sound fall back to Unknown for values the library
 * does not know.
 */
package nl.daldevio.android.link.library.cleaner.status.request;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;

/**
 * Reads the cleaner's state: status, battery, program, sound setting, faults and UV light mode.
 */
public class GetCleanerStatusRequest extends CleanerVersionedRequest<CleanerModel> {

    public GetCleanerStatusRequest(GatewayConnection gatewayConnection, Response.Listener<CleanerModel> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.GET, CleanerModel.class, "", listener, errorListener);
    }

    @Override
    public String getUrl() {
        // The full path ends in "/v{version}/status".
        return super.getUrl() + "status";
    }
}
