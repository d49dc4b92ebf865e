/*
 * Lazily created single CloudRequestQueue: the context from the first call builds the queue, and
 * later calls return that queue, ignoring their own context.
 */
package nl.daldevio.android.link.library.base.request;

import android.content.Context;

import nl.daldevio.android.link.library.base.CloudRequestQueue;

/**
 * The app's main queue for cloud requests.
 */
public class AppRequestQueue extends CloudRequestQueue {

    private static AppRequestQueue instance;

    private AppRequestQueue(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two threads making the first call together cannot each create a queue.
     */
    public static synchronized AppRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new AppRequestQueue(context);
        }
        return instance;
    }
}
