/*
 * Feeds hand-built NetworkResponse bodies to JacksonRequest.parseNetworkResponse and checks the
 * outcome. A JSON object maps into GatewayConnection and is delivered to the listener. An array
 * maps into GatewayConnection[]. An empty body gives a successful null result, and broken JSON
 * gives an error.
 */
package nl.daldevio.android.link.library.base.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JacksonRequestTest {

    private static NetworkResponse body(String json) {
        // Only the body bytes are given; the status and headers take the defaults of
        // NetworkResponse's single-argument constructor.
        return new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsesBodyIntoModelAndIgnoresUnknownNames() {
        AtomicReference<GatewayConnection> delivered = new AtomicReference<>();
        JacksonRequest<GatewayConnection> request = new JacksonRequest<>(0, GatewayConnection.class, "http://127.0.0.1/", (Response.Listener<GatewayConnection>) delivered::set, null);
        // "unknown" has no counterpart in GatewayConnection, yet the parse still succeeds, so
        // unknown names are skipped rather than rejected.
        Response<GatewayConnection> response = request.parseNetworkResponse(body("{\"identifier\":\"AA:BB\",\"name\":\"Robo\",\"unknown\":1}"));
        assertTrue(response.isSuccess());
        // No queue runs this request, so deliverResponse is called by hand; it passes the result
        // on to delivered::set.
        request.deliverResponse(response.result);
        assertEquals("AA:BB", delivered.get().getIdentifier());
        assertEquals("Robo", delivered.get().getName());
    }

    @Test
    public void parsesArraysEmptyBodiesAndRejectsBrokenJson() throws Exception {
        JacksonRequest<GatewayConnection[]> request = new JacksonRequest<>(0, GatewayConnection[].class, "http://127.0.0.1/", null, null);
        GatewayConnection[] result = request.parseNetworkResponse(body("[{\"identifier\":\"1\"},{\"identifier\":\"2\"}]")).result;
        assertEquals(2, result.length);
        assertEquals("2", result[1].getIdentifier());

        // An empty body counts as a success with a null result, not as a parse error.
        Response<GatewayConnection[]> empty = request.parseNetworkResponse(body(""));
        assertTrue(empty.isSuccess());
        assertNull(empty.result);

        assertTrue(request.parseNetworkResponse(body("{broken")).error != null);
        // Putting into the map from getHeaders must not throw, so the request has to return a
        // header map that can be changed.
        request.getHeaders().put("X", "1");
    }
}
