/*
 * Checks that SetInformDelayRequest sends InformDelayEnum.FiveMinutes to the hub's v13 emergency
 * entry, where it is stored as the handling value "5_minutes".
 */
package nl.daldevio.android.link.library.link.emergency.request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.daldevio.android.link.library.link.base.StandInHubTestBase;
import nl.daldevio.android.link.library.link.emergency.model.InformDelayEnum;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SetInformDelayRequestTest extends StandInHubTestBase {

    @Test
    public void informDelayIsSentAsTheHandling() throws Exception {
        Reply<Object> set = new Reply<>();
        send(new SetInformDelayRequest(hubConnection, InformDelayEnum.FiveMinutes, set, set));
        // The reply's content is not checked; await only ensures no error came back.
        set.await();
        assertEquals("5_minutes", hub.stored("link/hub-1/v13/emergency").get("handling").asText());
    }
}
