/*
 * Mutable holder of the credentials, the selected gateway and its connection details. The have
 * checks build on one another: each requires the previous check plus one more non-empty field, so
 * hasValidHandshake implies every earlier check. Ordering, equality and hash use only the
 * identifier and the username, so the name, endpoint, token and hashed password never affect
 * identity.
 */
package nl.daldevio.android.link.library.base.connection;

import java.io.Serializable;

/**
 * The account and the selected gateway (cleaner) that requests are made for. Two connections are
 * the same key when they name the same gateway for the same account.
 */
public class GatewayConnection implements Serializable, Comparable<GatewayConnection> {

    private String username;
    private String hashedPassword;
    private String identifier;
    private String name;
    private String endpoint;
    private String authToken;

    public GatewayConnection() {
    }

    /**
     * Copies all six fields; because strings are immutable, the copy shares no changeable state
     * with the original.
     */
    public GatewayConnection(GatewayConnection other) {
        this(other.username, other.hashedPassword, other.identifier, other.name, other.endpoint, other.authToken);
    }

    /**
     * For callers without a display name: name stays null, so haveGatewayName returns false.
     */
    public GatewayConnection(String username, String hashedPassword, String identifier, String endpoint, String authToken) {
        this(username, hashedPassword, identifier, null, endpoint, authToken);
    }

    public GatewayConnection(String username, String hashedPassword, String identifier, String name, String endpoint, String authToken) {
        this.username = username;
        this.hashedPassword = hashedPassword;
        this.identifier = identifier;
        this.name = name;
        this.endpoint = endpoint;
        this.authToken = authToken;
    }

    private static boolean isSet(String value) {
        // Null and empty strings both count as unset.
        return value != null && value.length() > 0;
    }

    public boolean haveAccount() {
        return isSet(username) && isSet(hashedPassword);
    }

    public boolean haveAccountAndSelectedGateway() {
        return haveAccount() && isSet(identifier);
    }

    public boolean haveAccountAndGatewayConnectionDetails() {
        return haveAccountAndSelectedGateway() && isSet(endpoint);
    }

    /**
     * True when the connection already holds everything a request needs, token included, so no
     * login is needed first.
     */
    public boolean hasValidHandshake() {
        return haveAccountAndGatewayConnectionDetails() && isSet(authToken);
    }

    public boolean haveGatewayName() {
        return isSet(name);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHashedPassword() {
        return hashedPassword;
    }

    public void setHashedPassword(String hashedPassword) {
        this.hashedPassword = hashedPassword;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Null sorts before any string and two nulls are equal, so partly filled connections can still
     * be compared; for example, null against "a" gives -1.
     */
    private static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    @Override
    public int compareTo(GatewayConnection other) {
        // The identifier decides first and the username only breaks ties, so ("A", "bob") sorts
        // before ("B", "alice").
        int result = compare(identifier, other.identifier);
        return result != 0 ? result : compare(username, other.username);
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows compareTo, so connections that differ only in endpoint, token or name
        // are equal; hashCode uses the same two fields to stay consistent with it.
        return o instanceof GatewayConnection && compareTo((GatewayConnection) o) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new Object[]{identifier, username});
    }

    @Override
    public String toString() {
        // The hashed password and the auth token are left out of this text.
        return "GatewayConnection{username=" + username + ", identifier=" + identifier + ", name=" + name + ", endpoint=" + endpoint + "}";
    }
}
