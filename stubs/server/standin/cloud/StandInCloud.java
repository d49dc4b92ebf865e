// Stand-in for the cloud service (account and appliance API, and the cleaner API behind it),
// which can't be had here: a small working replacement, an HTTP server on 127.0.0.1 with
// in-memory accounts, tokens and linked appliances. It answers from what it was sent and what it
// stored. start() points the library's cloud addresses at it through HostSetting.
package standin.cloud;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import nl.daldevio.android.link.library.base.HostSetting;
import nl.daldevio.android.link.library.easyonline.base.BaseEasyOnlineJsonRequest;

public class StandInCloud {

    public static final ObjectMapper JSON = new ObjectMapper();
    /** The cleaner API's base URL as CleanerJsonRequest names it. */
    public static final String CLEANER_BASE_URL = "https://cleaner.daldevio.com/";

    /** An account, keyed by its e-mail in lower case. */
    public static class Account {
        public String email;
        public String hashedPassword;
        public String name;
        public String country;
        public String language;
        public String source;
        public boolean newsletter;
        public String deviceLinkChallenge = UUID.randomUUID().toString();
    }

    /** An appliance linked to an account, keyed by its identifier (the MAC address). */
    public static class Appliance {
        public String identifier;
        public String name;
        public String type;
        public String owner;
        public String endpoint;
        /** The cleaner's own state, kept by the cleaner API; null until it first answers. */
        public Object state;
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Cleaners the cloud knows from the factory: MAC address (see mac()) -> the cleaner's link password. */
    public final Map<String, String> devicePasswords = new ConcurrentHashMap<>();
    public final Map<String, Appliance> appliances = new ConcurrentHashMap<>();
    /** Bearer token -> identifier of the appliance it was issued for. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    private HttpServer server;

    public StandInCloud start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/easyonline/", new EasyOnlineApi(this));
        server.createContext("/cleaner/", new CleanerApi(this));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        HostSetting.set(BaseEasyOnlineJsonRequest.BASE_URL, url() + "/easyonline/");
        HostSetting.set(CLEANER_BASE_URL, url() + "/cleaner/");
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Account addAccount(String email, String hashedPassword, String name) {
        Account account = new Account();
        account.email = email;
        account.hashedPassword = hashedPassword;
        account.name = name;
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    public Appliance addAppliance(String owner, String identifier, String name, String type) {
        Appliance appliance = new Appliance();
        appliance.owner = owner.toLowerCase();
        appliance.identifier = identifier;
        appliance.name = name;
        appliance.type = type;
        appliance.endpoint = url() + "/cleaner/" + identifier + "/";
        appliances.put(identifier, appliance);
        return appliance;
    }

    /** The account whose e-mail and hashed password the Basic authorization header carries, or null. */
    public Account basicAccount(HttpExchange exchange) {
        String[] pair = basicPair(exchange);
        Account account = pair != null ? accounts.get(pair[0].toLowerCase()) : null;
        return account != null && pair.length == 2 && pair[1].equals(account.hashedPassword) ? account : null;
    }

    /** The e-mail and password of the Basic authorization header, or null when there is none. */
    public static String[] basicPair(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        return new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
    }

    /** Makes a cleaner known to the cloud, as the factory does: its MAC address and link password. */
    public void addDevice(String macAddress, String linkPassword) {
        devicePasswords.put(mac(macAddress), linkPassword);
    }

    /** A MAC address as the cloud keys it: hex digits only, in upper case. */
    public static String mac(String macAddress) {
        return macAddress == null ? "" : macAddress.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
    }

    /**
     * The response a cleaner gives to an account's device-link challenge: HMAC-SHA256 of the
     * challenge, keyed with the cleaner's link password, in lower-case hex.
     */
    public static String challengeResponse(String challenge, String linkPassword) {
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(linkPassword.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hmac.doFinal(challenge.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String issueToken(String identifier) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, identifier);
        return token;
    }

    /** The appliance the request's bearer token was issued for, or null when the token is missing or unknown. */
    public Appliance bearerAppliance(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String identifier = tokens.get(header.substring(7).trim());
        return identifier != null ? appliances.get(identifier) : null;
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Sends the value as JSON, or an empty body when it is null. An error always gets a body
     * naming its status: Volley's HurlStack fails on an error without one and loses the status.
     */
    public static void send(HttpExchange exchange, int status, Object value) throws IOException {
        if (value == null && status >= 400) {
            value = Collections.singletonMap("error", status);
        }
        byte[] data = value == null ? new byte[0] : JSON.writeValueAsBytes(value);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
        }
        exchange.close();
    }
}
