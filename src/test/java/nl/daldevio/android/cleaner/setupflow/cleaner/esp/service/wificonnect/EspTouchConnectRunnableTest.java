/*
 * Drives EspTouchConnectRunnable synchronously against a StandInCleanerNamespace, giving it a
 * network name, BSSID and password. It then checks the result the runnable keeps: success, the
 * device's MAC as the BSSID, the namespace's device address, and a searchState of CLEANER_FOUND.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.wificonnect;

import com.espressif.iot.esptouch.IEsptouchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.Hex;
import standin.device.StandInCleaner;
import standin.device.StandInCleanerNamespace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EspTouchConnectRunnableTest {

    @Test
    public void handsTheWifiToTheCleanerAndGetsItsMacAndAddress() throws Exception {
        try (StandInCleanerNamespace network = StandInCleanerNamespace.start()) {
            EspTouchConnectRunnable espTouch = new EspTouchConnectRunnable(RuntimeEnvironment.getApplication(),
                    "HomeNetwork", "aa:bb:cc:dd:ee:ff", "secret");
            // run() executes on the test thread rather than on a new one, so getResult and
            // searchState are read only after it has returned.
            espTouch.run();
            IEsptouchResult result = espTouch.getResult();
            assertTrue(result.isSuc());
            // The BSSID comes back as a hex string; Hex.hexStringToBytes turns it into bytes so it
            // can be compared with StandInCleaner.MAC.
            assertArrayEquals(StandInCleaner.MAC, Hex.hexStringToBytes(result.getBssid()));
            assertEquals(network.deviceAddress, result.getInetAddress());
            assertEquals(EspSearchStateEnum.CLEANER_FOUND, espTouch.searchState);
        }
    }
}
