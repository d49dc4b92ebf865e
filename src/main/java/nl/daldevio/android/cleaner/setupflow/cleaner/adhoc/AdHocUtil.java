/*
 * Routes all of this process's network traffic through a Wi-Fi network, and later releases that
 * binding, on Android M and later; on older versions both methods do nothing. Binding stops at the
 * first network in getAllNetworks order whose type is Wi-Fi, so if no Wi-Fi network is present
 * nothing changes. A NullPointerException from a missing context or service is caught and ignored,
 * so callers are not told whether binding happened.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.adhoc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class AdHocUtil {

    public static void bindToWifi(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Binds the app process to the first wifi network found
                final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final Network[] networks = connectivityManager.getAllNetworks();
                for (Network currentNetwork : networks) {
                    final NetworkInfo currentNetworkInfo = connectivityManager.getNetworkInfo(currentNetwork);
                    if (currentNetworkInfo != null && currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // From here on, sockets opened by the process use this network even if the
                        // system's default network is different.
                        connectivityManager.bindProcessToNetwork(currentNetwork);
                        return;
                    }
                }
            }
        } catch (NullPointerException exception) {
            // Given context is or returns null
        }
    }

    public static void unbindWifi(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Passing null removes the binding so traffic uses the system default network
                // again.
                connectivityManager.bindProcessToNetwork(null);
            }
        } catch (NullPointerException exception) {
            // Given context is or returns null
        }
    }
}
