/*
 * Tests the geofence requests: an event sent over a connection rebuilt from GeofenceStorage, the
 * retry policy of GeofenceEventRequest, and the toggle request. The event test starts without a
 * token, so the request has to get one before the hub stores the event. GeofenceStorage comes from
 * getInstance and is cleared after each test.
 */
package nl.daldevio.android.link.library.link.geo.request;

import com.android.volley.TimeoutError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.link.base.StandInHubTestBase;
import nl.daldevio.android.link.library.link.geo.model.GeofenceData;
import nl.daldevio.android.link.library.link.geo.model.GeofenceStorage;
import nl.daldevio.android.link.library.link.geo.response.GeofenceStatusModel;
import nl.daldevio.android.link.library.link.handshake.model.HandshakeModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeofenceRequestsTest extends StandInHubTestBase {

    @After
    public void clearStorage() {
        // The storage outlives a test through getInstance, so clearing keeps the hub-1 and hub-2
        // entries out of the next test.
        GeofenceStorage.getInstance().clearDataMap();
    }

    /** The connection of the one active geofence, read back from the storage's saved form; no token yet. */
    private static GatewayConnection storedGeofenceConnection() {
        GeofenceStorage storage = GeofenceStorage.getInstance();
        storage.addGeofenceData("hub-1", new GeofenceData("user@example.com", "hash", "Home", "", 52.1, 5.1, 150f, true));
        storage.addGeofenceData("hub-2", new GeofenceData("user@example.com", "hash", "Cabin", "", 51.0, 4.0, 80f, false));
        // Writes the map to its JSON string and reads it back, so the entry used below comes
        // through the saved form.
        storage.addGeofenceDataFromJSONMapObject(storage.geofenceMapToJSONString());
        // Removing hub-2 after the reload leaves only hub-1, the entry added with true.
        storage.removeGeofenceData("hub-2");
        assertArrayEquals(new String[]{"hub-1"}, storage.getGeoDataSerials());
        assertTrue(storage.hasActiveGeofences());

        GeofenceData data = storage.getGeofenceData("hub-1");
        // The token argument is null, so GeofenceEventRequest must obtain a token itself.
        return new GatewayConnection(data.getCloudUser(), data.getHashedPassword(), "hub-1", data.getEndPoint(), null);
    }

    @Test
    public void geofenceEventGetsATokenThroughTheCloudAndReachesTheHub() throws Exception {
        GatewayConnection connection = storedGeofenceConnection();
        GeofenceStatusModel event = new GeofenceStatusModel();
        event.setValue("persistent_id", "phone-1");
        event.setValue("status", "entered");

        Reply<GeofenceStatusModel> sent = new Reply<>();
        send(new GeofenceEventRequest(connection, event, sent, sent));
        assertEquals("entered", sent.await().getValues().get("status"));
        assertNotNull(connection.getAuthToken());
        // Geofence events are stored under the v14 path, not v13.
        assertEquals("phone-1", hub.stored("link/hub-1/v14/geo").get("persistent_id").asText());
    }

    @Test
    public void aRetryWaitsOnlyForWhatIsLeftOfTheGrownTimeout() throws Exception {
        GeofenceEventRequest request = new GeofenceEventRequest(hubConnection, new GeofenceStatusModel(), null, null);
        // Policy is an inner class, so it is built through a request. With 1000 and 1f read as
        // timeout and multiplier, one retry grows the timeout to 1000 + 1000 × 1 = 2000 ms, the
        // figure named below.
        GeofenceEventRequest.Policy policy = request.new Policy(1000, 1, 1f);
        // as Volley reads it: when the connection opens, and again just before retry
        policy.getCurrentTimeout();
        // Makes 1000 ms pass between the two timeout reads, as an attempt that ran that long.
        Thread.sleep(1000);
        policy.getCurrentTimeout();
        long start = System.currentTimeMillis();
        policy.retry(new TimeoutError());
        // the timeout grew to 2000 ms, of which the attempt took 1000
        assertTrue(System.currentTimeMillis() - start < 1500);
    }

    @Test
    public void geofenceToggleAnswersWithTheHandshake() throws Exception {
        AtomicReference<HandshakeModel> handshake = new AtomicReference<>();
        Reply<Object> toggled = new Reply<>();
        // a listener of the declared type: it casts what it is given
        send(new GeofenceToggleRequest(hubConnection, "phone-1", true, response -> {
            // An AtomicReference holds the handshake because the lambda may capture only
            // effectively final locals. Passing the response on to toggled lets await return.
            handshake.set(response);
            toggled.onResponse(response);
        }, toggled));
        toggled.await();
        assertNotNull(handshake.get());
        // Toggling with true sets geofencing in the hub's users entry.
        assertTrue(hub.stored("link/hub-1/v13/users").get("geofencing").asBoolean());
    }
}
