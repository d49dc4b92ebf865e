/*
 * Fetches the firmware version with a GET on the cleaner's versioned base plus "version" and
 * parses the reply as a VersionInfo.
 */
package nl.daldevio.android.link.library.cleaner.version.request;

import com.android.volley.Response;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.base.CleanerVersionedRequest;
import nl.daldevio.android.link.library.cleaner.version.VersionInfo;

/**
 * Reads the cleaner's firmware version.
 */
public class GetVersionRequest extends CleanerVersionedRequest<VersionInfo> {

    public GetVersionRequest(GatewayConnection gatewayConnection, Response.Listener<VersionInfo> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.GET, VersionInfo.class, "", listener, errorListener);
    }

    @Override
    public String getUrl() {
        // The path ends in "/v{version}/version": the first segment is the API version and the
        // last is the resource.
        return super.getUrl() + "version";
    }
}
