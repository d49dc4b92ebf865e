/*
 * Wraps a Volley RequestQueue built on the application context, and requests added here go onto
 * that queue. The kept context is package-visible so that CloudConnection can build its third
 * queue from it.
 */
package nl.daldevio.android.link.library.base;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * A Volley queue of its own, started on the application context.
 */
public class CloudRequestQueue {

    final Context context;
    private final RequestQueue requestQueue;

    public CloudRequestQueue(Context context) {
        // Taking the application context means the queue never holds a passed-in activity.
        this.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
