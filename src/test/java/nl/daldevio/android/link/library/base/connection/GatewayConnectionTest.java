/*
 * Checks GatewayConnection's state rules without Android. The first test shows which set fields
 * make haveAccount, haveAccountAndSelectedGateway, haveAccountAndGatewayConnectionDetails,
 * haveGatewayName and hasValidHandshake true. The second shows how instances compare as TreeMap
 * keys and how they hash.
 */
package nl.daldevio.android.link.library.base.connection;

import org.junit.Test;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GatewayConnectionTest {

    @Test
    public void bootRoutingRulesFollowTheFieldsThatAreSet() {
        GatewayConnection empty = new GatewayConnection();
        assertFalse(empty.haveAccount());

        GatewayConnection account = new GatewayConnection("a@b.nl", "hash", null, null, null);
        assertTrue(account.haveAccount());
        assertFalse(account.haveAccountAndSelectedGateway());

        GatewayConnection selected = new GatewayConnection("a@b.nl", "hash", "AA:BB", null, null, null);
        assertTrue(selected.haveAccountAndSelectedGateway());
        assertFalse(selected.haveAccountAndGatewayConnectionDetails());
        assertFalse(selected.haveGatewayName());

        GatewayConnection details = new GatewayConnection("a@b.nl", "hash", "AA:BB", "http://end/", null);
        assertTrue(details.haveAccountAndGatewayConnectionDetails());
        // An endpoint without a token is not yet a valid handshake; setting the token alone turns
        // it into one.
        assertFalse(details.hasValidHandshake());
        details.setAuthToken("token");
        assertTrue(details.hasValidHandshake());

        // An empty hashed password counts as having no account, and it fails the handshake too,
        // even though a token is set.
        GatewayConnection noPassword = new GatewayConnection("a@b.nl", "", "AA:BB", "http://end/", "token");
        assertFalse(noPassword.haveAccount());
        assertFalse(noPassword.hasValidHandshake());
    }

    @Test
    public void oneCleanerOfOneAccountIsOneMapKey() {
        TreeMap<GatewayConnection, String> map = new TreeMap<>();
        // This entry and the next share the e-mail and the identifier "AA:BB" but differ in their
        // other fields; the second put only replaces the value stored under the same key.
        map.put(new GatewayConnection("a@b.nl", "hash", "AA:BB", "old", null, null), "first");
        map.put(new GatewayConnection("a@b.nl", "hash", "AA:BB", "new", "http://end/", "token"), "second");
        // The same e-mail without an identifier is a separate key, which gives two keys in total.
        map.put(new GatewayConnection("a@b.nl", "hash", null, null, null), "none");
        assertEquals(2, map.size());
        // A lookup with a null hash still finds "second", so the ordering depends neither on the
        // password hash nor on the fields that differed between the two puts.
        assertEquals("second", map.get(new GatewayConnection("a@b.nl", null, "AA:BB", null, null)));
        // hashCode agrees for different passwords and for extra fields, in line with the key
        // comparison above.
        assertEquals(new GatewayConnection("a@b.nl", "x", "AA:BB", null, null).hashCode(),
                new GatewayConnection("a@b.nl", "y", "AA:BB", "n", null, null).hashCode());
    }
}
