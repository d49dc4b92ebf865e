package nl.daldevio.android.link.library.base.request;

import android.content.Context;

import nl.daldevio.android.link.library.base.CloudRequestQueue;

/**
 * A queue of its own for token requests, so a retry that waits for a new token on the main queue never waits behind itself.
 */
public class SecondaryRequestQueue extends CloudRequestQueue {

    private static SecondaryRequestQueue instance;

    private SecondaryRequestQueue(Context context) {
        super(context);
    }

    public static synchronized SecondaryRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new SecondaryRequestQueue(context);
        }
        return instance;
    }
}
