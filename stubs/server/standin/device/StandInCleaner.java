// Stand-in for the robot cleaner, a device that can't be had here: a plain stand-in (not a
// rebuilt cleaner) that answers the cleaner's set-up protocols with its own MAC, link password
// and list of visible networks:
// - UDP 25650: the discovery request [A0] -> [A0 00 language 00 MAC], and the link-password
//   request [A1 MAC] -> [A1 00 password] when the MAC is its own (layouts of LocalCleanerFinder
//   and LocalCleanerComm);
// - UDP 7001: the ESP-Touch hand-over of the stand-in EsptouchTask -> [MAC address] to its sender;
// - HTTP, the set-up hotspot's interface of the deviceconfig requests: GET / (handshake with its
//   MAC), POST api/challenge (the response is the HMAC-SHA256 of the challenge under its link
//   password, in hex), GET wifi/networks, POST wifi/connect.
// Tests start its HTTP part in-process (startHttp), or the whole device in a network namespace of
// its own with StandInCleanerNamespace, which runs main() below.
package standin.device;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;


public class StandInCleaner {

    public static final byte[] MAC = {0x5E, 0x01, 0x23, 0x45, 0x67, (byte) 0x89};
    public static final byte[] LINK_PASSWORD = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
    public static final byte LANGUAGE = 1;
    /** The networks it sees: name -> strength (0-100). */
    public static final Map<String, Integer> NETWORKS = new LinkedHashMap<>();
    static {
        NETWORKS.put("HomeNetwork", 80);
        NETWORKS.put("Neighbours", 20);
    }

    public static final int LOCAL_PORT = 25650;
    public static final int ESPTOUCH_PORT = 7001;

    private static final ObjectMapper JSON = new ObjectMapper();

    private final InetAddress address;
    private HttpServer server;
    /** The Wi-Fi it was told to join, by wifi/connect or by ESP-Touch. */
    public volatile String joinedSsid, joinedPassword;
    /** How often it was asked for the networks it sees. */
    public volatile int networkListRequests;

    public StandInCleaner(InetAddress address) {
        this.address = address;
    }

    public static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** Keyed as the stand-in cloud checks it: with the link password as the app sends it, in hex. */
    public static String challengeResponse(String challenge) throws Exception {
        return standin.cloud.StandInCloud.challengeResponse(challenge, hex(LINK_PASSWORD));
    }

    /** Serves the set-up interface on the given address and port (0: any free port). */
    public StandInCleaner startHttp(InetSocketAddress bind) throws IOException {
        server = HttpServer.create(bind, 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int httpPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            if (route.equals("GET /")) {
                send(exchange, 200, JSON.createObjectNode().put("macAddress", hex(MAC)));
            } else if (route.equals("POST /api/challenge")) {
                JsonNode challenge = JSON.readTree(read(exchange.getRequestBody())).path("challenge");
                send(exchange, challenge.isTextual() ? 200 : 400, challenge.isTextual()
                        ? JSON.createObjectNode().put("response", challengeResponse(challenge.asText())) : null);
            } else if (route.equals("GET /wifi/networks")) {
                networkListRequests++;
                ArrayNode networks = JSON.createArrayNode();
                NETWORKS.forEach((name, strength) -> networks.addObject().put("name", name).put("strength", strength));
                send(exchange, 200, networks);
            } else if (route.equals("POST /wifi/connect")) {
                JsonNode connection = JSON.readTree(read(exchange.getRequestBody()));
                joinedSsid = connection.path("ssid").asText();
                joinedPassword = connection.path("password").asText();
                send(exchange, 200, null);
            } else {
                send(exchange, 404, null);
            }
        } catch (Exception e) {
            send(exchange, 400, null);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, JsonNode value) throws IOException {
        byte[] data = value == null ? new byte[0] : JSON.writeValueAsBytes(value);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
        }
        exchange.close();
    }

    /** Answers the UDP protocols on every address of its network stack (broadcasts included). */
    public StandInCleaner startUdp() throws IOException {
        DatagramSocket local = new DatagramSocket(LOCAL_PORT);
        DatagramSocket espTouch = new DatagramSocket(ESPTOUCH_PORT);
        serve(local, rx -> {
            if (rx.length == 1 && rx[0] == (byte) 0xA0) {
                return concat(new byte[]{(byte) 0xA0, 0, LANGUAGE, 0}, MAC);
            }
            if (rx.length == 7 && rx[0] == (byte) 0xA1 && Arrays.equals(Arrays.copyOfRange(rx, 1, 7), MAC)) {
                return concat(new byte[]{(byte) 0xA1, 0}, LINK_PASSWORD);
            }
            return null;
        });
        serve(espTouch, rx -> {
            int ssidLength = rx[0] & 0xFF;
            joinedSsid = new String(rx, 1, ssidLength, StandardCharsets.UTF_8);
            joinedPassword = new String(rx, ssidLength + 2, rx[ssidLength + 1] & 0xFF, StandardCharsets.UTF_8);
            return concat(MAC, address.getAddress());
        });
        return this;
    }

    private interface Answer {
        byte[] to(byte[] request);
    }

    private static void serve(DatagramSocket socket, Answer answer) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket rx = new DatagramPacket(buffer, buffer.length);
                    socket.receive(rx);
                    byte[] reply = answer.to(Arrays.copyOf(buffer, rx.getLength()));
                    if (reply != null) {
                        socket.send(new DatagramPacket(reply, reply.length, rx.getSocketAddress()));
                    }
                } catch (Exception e) {
                    System.out.println("stand-in cleaner: " + e);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /** Runs the whole device; args[0] is its own address. Prints "ready" once it answers. */
    public static void main(String[] args) throws Exception {
        StandInCleaner cleaner = new StandInCleaner(InetAddress.getByName(args[0]));
        cleaner.startHttp(new InetSocketAddress(80)).startUdp();
        System.out.println("ready");
        Thread.currentThread().join();
    }
}
