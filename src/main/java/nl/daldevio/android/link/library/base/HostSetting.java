package nl.daldevio.android.link.library.base;

import java.util.HashMap;
import java.util.Map;

/**
 * The one setting for the addresses the library and the app call: each address the code names
 * (a base URL, a broadcast address) is read through get(), which gives the address set for it,
 * or the code's own address when none is set. Runs and tests point the addresses at this machine.
 */
public class HostSetting {

    private static final Map<String, String> addresses = new HashMap<>();

    public static synchronized void set(String address, String replacement) {
        addresses.put(address, replacement);
    }

    public static synchronized String get(String address) {
        String replacement = addresses.get(address);
        return replacement != null ? replacement : address;
    }
}
