/*
 * Exercises EasyOnlineRequestHandler's account, linking and gateway calls against a StandInCloud
 * server, checking both successful results and the HTTP status codes of failures. setUp starts the
 * server, installs fresh primary and secondary CloudRequestQueues on CloudConnection, and seeds
 * one account and one device; tearDown stops both queues and the server. Each call receives one
 * RequestFuture as both of its listeners. await drains the main looper until that future
 * completes, and status turns an expected failure into its status code. The helpers devices and
 * link wrap the two calls most tests repeat.
 */
package nl.daldevio.android.link.library.easyonline.v1.base;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import nl.daldevio.android.link.library.base.CloudConnection;
import nl.daldevio.android.link.library.base.CloudRequestQueue;
import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.authentication.account.response.EasyOnlineAccountInformationResponse;
import nl.daldevio.android.link.library.easyonline.v1.authentication.linksetup.response.DevicePackage;
import nl.daldevio.android.link.library.easyonline.v1.authentication.login.response.EasyOnlineTokenResponse;
import nl.daldevio.android.link.library.easyonline.v1.authentication.signup.response.EasyOnlineSignupResponse;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTokenModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.response.EasyOnlineDevicesResponse;
import nl.daldevio.android.link.library.easyonline.v1.shop.response.ShopLoginUrlResponse;
import standin.cloud.StandInCloud;

import static nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum.Cleaner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EasyOnlineRequestHandlerTest {

    /**
     * Identifier of the device seeded in setUp; linking, gateway lookup and the device-list checks
     * all compare against it.
     */
    private static final String MAC = "AABBCCDDEEFF";
    /**
     * Registered with the device in setUp and sent again when linking, so both uses must hold the
     * same value.
     */
    private static final String LINK_PASSWORD = "0a1b2c3d";

    private StandInCloud cloud;
    private CloudRequestQueue queue;
    private CloudRequestQueue secondaryQueue;

    @Before
    public void setUp() throws Exception {
        cloud = new StandInCloud().start();
        queue = new CloudRequestQueue(RuntimeEnvironment.getApplication());
        secondaryQueue = new CloudRequestQueue(RuntimeEnvironment.getApplication());
        // Both queues are set on CloudConnection, so every request a test makes runs through
        // queues that tearDown later stops.
        CloudConnection.setRequestQueue(queue);
        CloudConnection.setSecondaryRequestQueue(secondaryQueue);
        // Seeds the account that most tests log in with, using "hash" as its hashed password.
        cloud.addAccount("ann@example.com", "hash", "Ann");
        cloud.addDevice(MAC, LINK_PASSWORD);
    }

    @After
    public void tearDown() {
        queue.getRequestQueue().stop();
        secondaryQueue.getRequestQueue().stop();
        cloud.stop();
    }

    /** Idles the main looper, where Volley delivers, until the future is done. */
    private static <T> T await(RequestFuture<T> future) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A zero wait means a future still pending after the twenty-second loop throws a
        // TimeoutException at once instead of blocking; a failed request throws an
        // ExecutionException.
        return future.get(0, TimeUnit.MILLISECONDS);
    }

    /**
     * Expects the request to fail: the ExecutionException thrown by await wraps the VolleyError,
     * and that error's networkResponse carries the HTTP status. If the request succeeds, the test
     * fails, and the return 0 after fail is never reached.
     */
    private static int status(RequestFuture<?> future) throws Exception {
        try {
            await(future);
        } catch (ExecutionException e) {
            return ((VolleyError) e.getCause()).networkResponse.statusCode;
        }
        fail("request succeeded");
        return 0;
    }

    /**
     * Logs in with the given credentials and returns the account's device list. With a wrong
     * password or an unknown account, await throws instead.
     */
    private EasyOnlineDevicesResponse devices(String email, String hashedPassword) throws Exception {
        RequestFuture<EasyOnlineDevicesResponse> future = RequestFuture.newFuture();
        EasyOnlineRequestHandler.requestDevices(email, hashedPassword, future, future);
        return await(future);
    }

    /**
     * Links the seeded device to the seeded account with the link password and returns the gateway
     * from the answer; tests that need a linked device call this first.
     */
    private AuthGatewayModel link() throws Exception {
        RequestFuture<AuthGatewayTokenModel> future = RequestFuture.newFuture();
        EasyOnlineRequestHandler.linkApplianceToAccount("ann@example.com", "hash", Cleaner, MAC, LINK_PASSWORD, future, future);
        return await(future);
    }

    @Test
    public void signUpThenLogInAndListDevices() throws Exception {
        RequestFuture<EasyOnlineSignupResponse> signup = RequestFuture.newFuture();
        EasyOnlineRequestHandler.requestSignup("Bob", "bob@example.com", "NL", "en", "cleaner", true, signup, signup);
        // The signup answer carries the new account's password, and that password is what the
        // device listing below logs in with.
        String password = await(signup).getPassword();

        RequestFuture<Object> exists = RequestFuture.newFuture();
        EasyOnlineRequestHandler.checkWhetherAccountExists("bob@example.com", exists, exists);
        // This succeeds because the signup above created the account; the next test shows the same
        // call giving 404 for an unknown one.
        await(exists);

        EasyOnlineDevicesResponse response = devices("bob@example.com", password);
        assertEquals(0, response.getDevices(Cleaner).length);
        // A new account has no cleaners yet but still receives a device link challenge.
        assertNotNull(response.getDeviceLinkChallenge());
    }

    @Test
    public void accountErrorsGive401Or404AndSignupTwiceGives409() throws Exception {
        RequestFuture<EasyOnlineDevicesResponse> wrongPassword = RequestFuture.newFuture();
        EasyOnlineRequestHandler.requestDevices("ann@example.com", "wrong", wrongPassword, wrongPassword);
        // A wrong password for a known account gives 401, while the unknown account in the next
        // call gives 404.
        assertEquals(401, status(wrongPassword));

        RequestFuture<EasyOnlineDevicesResponse> unknown = RequestFuture.newFuture();
        EasyOnlineRequestHandler.requestDevices("nobody@example.com", "hash", unknown, unknown);
        assertEquals(404, status(unknown));

        RequestFuture<Object> exists = RequestFuture.newFuture();
        EasyOnlineRequestHandler.checkWhetherAccountExists("nobody@example.com", exists, exists);
        assertEquals(404, status(exists));

        RequestFuture<Object> recover = RequestFuture.newFuture();
        EasyOnlineRequestHandler.recoverUserPassword("nobody@example.com", recover, recover);
        assertEquals(404, status(recover));

        RequestFuture<EasyOnlineSignupResponse> signup = RequestFuture.newFuture();
        // Differs from the seeded account only in letter case, and the test still expects 409, so
        // case does not count when the server compares accounts.
        EasyOnlineRequestHandler.requestSignup("Ann", "ANN@example.com", "NL", "en", "cleaner", false, signup, signup);
        assertEquals(409, status(signup));
    }

    @Test
    public void editAndReadAccountNameAndRecoverPassword() throws Exception {
        RequestFuture<Object> edit = RequestFuture.newFuture();
        EasyOnlineRequestHandler.editAccountInformation("ann@example.com", "hash", "Annie", edit, edit);
        await(edit);

        RequestFuture<EasyOnlineAccountInformationResponse> read = RequestFuture.newFuture();
        EasyOnlineRequestHandler.getAccountInformation("ann@example.com", "hash", read, read);
        // The name read back is the edited one, so the edit must complete before the read is sent.
        assertEquals("Annie", await(read).getName());

        RequestFuture<Object> recover = RequestFuture.newFuture();
        EasyOnlineRequestHandler.recoverUserPassword("ann@example.com", recover, recover);
        await(recover);
    }

    @Test
    public void linkThenLinkingAgainGives409AndIdentifyFindsIt() throws Exception {
        AuthGatewayModel linked = link();
        assertEquals(MAC, linked.getIdentifier());
        assertEquals(Cleaner, linked.getType());

        RequestFuture<AuthGatewayTokenModel> again = RequestFuture.newFuture();
        EasyOnlineRequestHandler.linkApplianceToAccount("ann@example.com", "hash", Cleaner, MAC, LINK_PASSWORD, again, again);
        // Linking the same device to the same account a second time gives 409.
        assertEquals(409, status(again));

        RequestFuture<AuthGatewayModel> identify = RequestFuture.newFuture();
        EasyOnlineRequestHandler.getGatewayByTypeAndMacAddress(MAC, Cleaner, identify, identify);
        // The gateway found by MAC and type points at the same endpoint as the gateway returned by
        // linking.
        assertEquals(linked.getEndpoint(), await(identify).getEndpoint());

        // getGateways builds each GatewayConnection from the credentials passed in, which the
        // matching hashed password shows.
        GatewayConnection listed = devices("ann@example.com", "hash").getGateways("ann@example.com", "hash", Cleaner).get(0);
        assertEquals(MAC, listed.getIdentifier());
        assertEquals("hash", listed.getHashedPassword());
    }

    @Test
    public void linkWithChallengeNeedsTheCleanersResponse() throws Exception {
        // The challenge comes from the seeded account's device list and is answered with
        // StandInCloud.challengeResponse.
        String challenge = devices("ann@example.com", "hash").getDeviceLinkChallenge();

        RequestFuture<AuthGatewayTokenModel> wrong = RequestFuture.newFuture();
        EasyOnlineRequestHandler.linkApplianceToAccountWithChallenge("ann@example.com", "hash", Cleaner, MAC, challenge,
                StandInCloud.challengeResponse(challenge, "other"), wrong, wrong);
        // An answer built from a password other than the device's link password is refused with
        // 403 and links nothing.
        assertEquals(403, status(wrong));

        RequestFuture<AuthGatewayTokenModel> right = RequestFuture.newFuture();
        EasyOnlineRequestHandler.linkApplianceToAccountWithChallenge("ann@example.com", "hash", Cleaner, MAC, challenge,
                StandInCloud.challengeResponse(challenge, LINK_PASSWORD), right, right);
        assertEquals(MAC, await(right).getIdentifier());
        // Only the correct answer links the device, so the account ends up with exactly one
        // cleaner.
        assertEquals(1, devices("ann@example.com", "hash").getDevices(Cleaner).length);
    }

    @Test
    public void renameWithGatewayTokenAndOpenShop() throws Exception {
        link();
        RequestFuture<EasyOnlineTokenResponse> token = RequestFuture.newFuture();
        EasyOnlineRequestHandler.requestGatewayToken("ann@example.com", "hash", MAC, token, token);
        // The connection carries the token from requestGatewayToken, so rename and getLoginUrl are
        // sent with it; the fourth argument is left null.
        GatewayConnection connection = new GatewayConnection("ann@example.com", "hash", MAC, null, await(token).getToken());

        RequestFuture<AuthGatewayModel> rename = RequestFuture.newFuture();
        EasyOnlineRequestHandler.renameAppliance(connection, "Kitchen", rename, rename);
        assertEquals("Kitchen", await(rename).getName());
        assertEquals("Kitchen", devices("ann@example.com", "hash").getDevices(Cleaner)[0].getName());

        RequestFuture<ShopLoginUrlResponse> shop = RequestFuture.newFuture();
        EasyOnlineRequestHandler.getLoginUrl(connection, "cleaner", "shop-cleaner-compatible", shop, shop);
        // The login URL must contain the page name, the type as a query parameter, and then a
        // login parameter.
        assertTrue(await(shop).getUrl().contains("/shop-cleaner-compatible?type=cleaner&login="));
    }

    @Test
    public void unlinkWithoutTokenGetsOneThroughRetryPolicy() throws Exception {
        link();
        // Built with a null token, so the unlink call must obtain one while it runs; the
        // assertions check that the token ends up on this same connection object and that the
        // device is gone.
        GatewayConnection connection = new GatewayConnection("ann@example.com", "hash", MAC, null, null);

        RequestFuture<DevicePackage> unlink = RequestFuture.newFuture();
        EasyOnlineRequestHandler.unlinkApplianceFromAccount(connection, MAC, unlink, unlink);
        await(unlink);
        assertNotNull(connection.getAuthToken());
        assertEquals(0, devices("ann@example.com", "hash").getDevices(Cleaner).length);
    }

    @Test
    public void failedTokenRefreshEndsTheRetriesWithItsError() throws Exception {
        link();
        // With the wrong password the token cannot be obtained, and the rename must end with that
        // 401 instead of continuing to retry.
        GatewayConnection connection = new GatewayConnection("ann@example.com", "wrong", MAC, null, null);

        RequestFuture<AuthGatewayModel> rename = RequestFuture.newFuture();
        EasyOnlineRequestHandler.renameAppliance(connection, "Kitchen", rename, rename);
        assertEquals(401, status(rename));
        // The rename never took effect, so the linked device still has no name.
        assertEquals(null, devices("ann@example.com", "hash").getDevices(Cleaner)[0].getName());
    }
}
