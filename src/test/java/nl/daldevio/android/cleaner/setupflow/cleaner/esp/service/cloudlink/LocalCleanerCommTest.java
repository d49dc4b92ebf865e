/*
 * Checks LocalCleanerComm's local exchange with a cleaner. One test asks a StandInCleanerNamespace
 * device for its link password and compares it with StandInCleaner.LINK_PASSWORD. The other makes
 * sendRequest fail and then shows that the port it bound was released. The try-with-resources
 * block closes the namespace after each assertion.
 */
package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.net.InetAddress;

import nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink.task.CleanerLinkPasswordResult;
import standin.device.StandInCleaner;
import standin.device.StandInCleanerNamespace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalCleanerCommTest {

    @Test
    public void getsTheCleanersLinkPassword() throws Exception {
        try (StandInCleanerNamespace network = StandInCleanerNamespace.start()) {
            // The LocalCleaner is built from the namespace's device address and the expected MAC,
            // so the request goes to the device started just above.
            CleanerLinkPasswordResult result = LocalCleanerComm.requestLinkPassword(
                    new LocalCleaner(network.deviceAddress, StandInCleaner.MAC));
            assertTrue(result.isSuccess());
            assertArrayEquals(StandInCleaner.LINK_PASSWORD, result.getPassword());
        }
    }

    @Test
    public void aRequestThatCannotBeSentFreesItsPort() throws Exception {
        // more than a datagram holds: sending fails
        assertNull(LocalCleanerComm.sendRequest((byte) 1, InetAddress.getByName("127.0.0.1"), new byte[70000], (byte) 0, false));
        // Binding StandInCleaner.LOCAL_PORT throws a BindException if sendRequest kept its socket
        // open after the failed send, so this line is the test's real assertion.
        new DatagramSocket(StandInCleaner.LOCAL_PORT).close();
    }
}
