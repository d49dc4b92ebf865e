/*
 * Fetches the list of automation tasks with a GET, optionally filtered by preset. The URL depends
 * on the preset passed to the second constructor. parseNetworkResponse reads the body as a JSON
 * array of TaskModel and wraps it in a GetAutomationTasksResponse for the listener. If that parse
 * throws, it falls back to the base class parser.
 */
package nl.daldevio.android.link.library.link.automation.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.automation.model.task.TaskModel;
import nl.daldevio.android.link.library.link.automation.response.GetAutomationTasksResponse;
import nl.daldevio.android.link.library.link.base.LinkVersionedRequest;
import nl.daldevio.android.link.library.link.preset.model.LinkPresetEnum;

public class GetAutomationTasksRequest extends LinkVersionedRequest<GetAutomationTasksResponse> {

    private static final String TAG = GetAutomationTasksRequest.class.getSimpleName();

    /**
     * This is null when the first constructor is used, which leaves the request unfiltered.
     */
    private LinkPresetEnum presetEnum;

    public GetAutomationTasksRequest(final GatewayConnection gatewayConnection, Response.Listener<GetAutomationTasksResponse> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.GET, GetAutomationTasksResponse.class, "", listener, errorListener);
    }

    public GetAutomationTasksRequest(final GatewayConnection gatewayConnection, LinkPresetEnum presetEnum, Response.Listener<GetAutomationTasksResponse> listener, Response.ErrorListener errorListener) {
        super(gatewayConnection, Method.GET, GetAutomationTasksResponse.class, "", listener, errorListener);
        this.presetEnum = presetEnum;
    }

    @Override
    public String getUrl() {
        // Both null and unknown mean no filter. Any other preset is appended as a query parameter
        // in its string form, so a constant named X gives "automation/?preset=X".
        if (presetEnum == null || presetEnum == LinkPresetEnum.unknown)
            return super.getUrl() + "automation/";
        return super.getUrl() + "automation/?preset=" + presetEnum;
    }

    protected Response<GetAutomationTasksResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            // prevent empty body
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

            // The body is decoded with the charset from the response headers, defaulting to UTF-8.
            // An empty body is reported as a success with a null result instead of being parsed.
            if (json.length() == 0)
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));


            ArrayList<TaskModel> tasks = mapper.readValue(json, new TypeReference<ArrayList<TaskModel>>() {
            });

            GetAutomationTasksResponse parsedResponse = new GetAutomationTasksResponse();
            parsedResponse.setTasks(tasks);

            return Response.success(parsedResponse, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is reached only after an exception, such as malformed JSON, and the base class then
        // parses the same response its own way.
        return super.parseNetworkResponse(response);

    }

}
