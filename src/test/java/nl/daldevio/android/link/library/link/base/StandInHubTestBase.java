/*
 * Gives each request test a fresh StandInCloud and StandInHub with one account holding hub-1 and
 * fan-1, a GatewayConnection per appliance and the library's queues, and stops both afterwards.
 * Tests queue with send and wait on a Reply, which runs the Robolectric main looper until Volley
 * has delivered.
 */
package nl.daldevio.android.link.library.link.base;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.base.request.AppRequestQueue;
import nl.daldevio.android.link.library.base.request.SecondaryRequestQueue;
import standin.cloud.StandInCloud;
import standin.hub.StandInHub;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in cloud and hub for a test, with a hub ("hub-1") and a climate device
 * ("fan-1") linked to one account, and installs the library's queues.
 */
public abstract class StandInHubTestBase {

    protected StandInCloud cloud;
    protected StandInHub hub;
    protected GatewayConnection hubConnection;
    protected GatewayConnection fanConnection;

    @Before
    public void startStandIns() throws Exception {
        cloud = new StandInCloud().start();
        // The hub is built on the cloud, so the cloud starts first and stops last.
        hub = new StandInHub(cloud).start();
        cloud.addAccount("user@example.com", "hash", "User");
        cloud.addAppliance("user@example.com", "hub-1", "Hub", "link");
        cloud.addAppliance("user@example.com", "fan-1", "Fan", "climate");
        // Each connection starts with a token the cloud issued for its own serial, and its
        // endpoint argument is null.
        hubConnection = new GatewayConnection("user@example.com", "hash", "hub-1", null, cloud.issueToken("hub-1"));
        fanConnection = new GatewayConnection("user@example.com", "hash", "fan-1", null, cloud.issueToken("fan-1"));
        // Both queues are set on CloudConnection before any request, since send reads the primary
        // queue from there.
        CloudConnection.setRequestQueue(AppRequestQueue.getInstance(RuntimeEnvironment.getApplication()));
        CloudConnection.setSecondaryRequestQueue(SecondaryRequestQueue.getInstance(RuntimeEnvironment.getApplication()));
    }

    @After
    public void stopStandIns() {
        hub.stop();
        cloud.stop();
    }

    protected static void send(Request<?> request) {
        CloudConnection.getRequestQueue().addToRequestQueue(request);
    }

    /** Both listeners of a request; await() gives what reached them. */
    public static class Reply<T> implements Response.Listener<T>, Response.ErrorListener {
        /**
         * await polls done; value or error is written just before done is set.
         */
        private volatile boolean done;
        private T value;
        private VolleyError error;

        @Override
        public void onResponse(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            error = volleyError;
            done = true;
        }

        /** Idles the main looper, where Volley delivers, until a listener was called; fails on an error. */
        public T await() throws InterruptedException {
            // Waits at most 20000 ms. Each round runs the main looper's pending tasks, then sleeps
            // 10 ms so the network threads can progress.
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            assertNull(error);
            // May be null after a successful answer, as for a request typed Void.
            return value;
        }
    }
}
