/*
 * Drives ConfigurationRequestHandler over real HTTP to a StandInCleaner listening on localhost.
 * The test walks the set-up sequence in order: handshake, account challenge, Wi-Fi scan and Wi-Fi
 * join. The base URL is pointed at the cleaner's port through HostSetting and restored in
 * stopCleaner, so later tests get the usual address again. Results arrive through Volley
 * RequestFutures, which complete only when the main looper delivers them, and that is why the
 * await helper exists.
 */
package nl.daldevio.android.link.library.deviceconfig;

import android.os.Looper;

import com.android.volley.toolbox.RequestFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.base.HostSetting;
import nl.daldevio.android.link.library.base.request.AppRequestQueue;
import nl.daldevio.android.link.library.deviceconfig.challenge.DeviceLinkChallengeResponse;
import nl.daldevio.android.link.library.deviceconfig.handshake.Handshake;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiConnection;
import nl.daldevio.android.link.library.deviceconfig.wifi.WifiNetwork;
import standin.device.StandInCleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigurationRequestHandlerTest {

    private StandInCleaner cleaner;

    /**
     * Polls for up to ten seconds and idles the Robolectric main looper on each pass so Volley's
     * delivery can run. The final get waits at most one second, so a pending or failed request
     * ends as an exception instead of a hang.
     */
    private static <T> T await(RequestFuture<T> future) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return future.get(1, TimeUnit.SECONDS);
    }

    @After
    public void stopCleaner() {
        // The field is assigned inside the test, so this stop assumes the test got as far as
        // starting the cleaner.
        cleaner.stop();
        // Maps BASE_URL back onto itself, which undoes the redirect to the local port made in the
        // test.
        HostSetting.set(ConfigurationRequest.BASE_URL, ConfigurationRequest.BASE_URL);
    }

    @Test
    public void talksToTheCleanersSetUpInterface() throws Exception {
        InetAddress localhost = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system choose a free port, and httpPort() then reports the one that was
        // chosen.
        cleaner = new StandInCleaner(localhost).startHttp(new InetSocketAddress(localhost, 0));
        HostSetting.set(ConfigurationRequest.BASE_URL, "http://127.0.0.1:" + cleaner.httpPort() + "/");
        // Handler calls send through the application-wide queue, so the queue must be set before
        // the first request.
        CloudConnection.setRequestQueue(AppRequestQueue.getInstance(RuntimeEnvironment.getApplication()));

        RequestFuture<Handshake> handshake = RequestFuture.newFuture();
        ConfigurationRequestHandler.getHandshake(handshake, handshake);
        // The handshake's MAC address must equal the cleaner's MAC as rendered by
        // StandInCleaner.hex.
        assertEquals(StandInCleaner.hex(StandInCleaner.MAC), await(handshake).getMacAddress());

        RequestFuture<DeviceLinkChallengeResponse> challenge = RequestFuture.newFuture();
        ConfigurationRequestHandler.getAccountChallengeResponse("account-challenge", challenge, challenge);
        // The cleaner derives its answer from the challenge string, so the handler must send that
        // string unchanged.
        assertEquals(StandInCleaner.challengeResponse("account-challenge"), await(challenge).getResponse());

        RequestFuture<WifiNetwork[]> networks = RequestFuture.newFuture();
        ConfigurationRequestHandler.getWifiNetworkList(networks, networks);
        WifiNetwork[] list = await(networks);
        // The cleaner reports two networks, and only the first is checked, by name and by a signal
        // strength of 80.
        assertEquals(2, list.length);
        assertEquals("HomeNetwork", list[0].getName());
        assertEquals(80, list[0].getStrength());

        RequestFuture<Object> connect = RequestFuture.newFuture();
        ConfigurationRequestHandler.connectToWifiNetwork(new WifiConnection("HomeNetwork", "secret"), connect, connect);
        await(connect);
        // The join is checked on the cleaner's side, which must have received exactly the SSID and
        // the password that were sent.
        assertEquals("HomeNetwork", cleaner.joinedSsid);
        assertEquals("secret", cleaner.joinedPassword);
    }
}
