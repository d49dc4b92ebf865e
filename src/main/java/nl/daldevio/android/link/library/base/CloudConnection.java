package nl.daldevio.android.link.library.base;

/**
 * Holds the queues the library's requests go on. The application installs the first two at
 * start; the third, for requests that retry without limit, is made from the first one's context
 * when first asked for.
 */
public class CloudConnection {

    private static CloudRequestQueue requestQueue;
    private static CloudRequestQueue secondaryRequestQueue;
    private static CloudRequestQueue thirdRequestQueue;

    public static void setRequestQueue(CloudRequestQueue queue) {
        requestQueue = queue;
    }

    public static void setSecondaryRequestQueue(CloudRequestQueue queue) {
        secondaryRequestQueue = queue;
    }

    public static CloudRequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static CloudRequestQueue getSecondaryRequestQueue() {
        return secondaryRequestQueue;
    }

    public static synchronized CloudRequestQueue getThirdRequestQueue() {
        if (thirdRequestQueue == null && requestQueue != null) {
            thirdRequestQueue = new CloudRequestQueue(requestQueue.context);
        }
        return thirdRequestQueue;
    }
}
