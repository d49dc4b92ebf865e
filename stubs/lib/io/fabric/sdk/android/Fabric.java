// Stand-in for Fabric (crash-report service, not served by any registry): a plain no-op
// stand-in with only the members the app calls. It remembers that it was started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static boolean initialized;

    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
