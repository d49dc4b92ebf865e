// Stand-in for the home-automation hub (the library's `link` requests) and the climate device
// (`climate`): a server that commands other machines and a device, which are not rebuilt. A plain
// endpoint on 127.0.0.1 that stores what each request sends (tasks, devices, scenes, settings,
// schedule tasks) under its path and returns it, with the ids it assigns. Requests need a bearer
// token that the stand-in cloud issued for the device in the path; start() points the library's
// hub and climate addresses at it through HostSetting.
package standin.hub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import nl.daldevio.android.link.library.base.HostSetting;
import standin.cloud.StandInCloud;

public class StandInHub {

    /** The base URLs as LinkJsonRequest and ClimateJsonRequest name them. */
    public static final String LINK_BASE_URL = "https://link.daldevio.com/";
    public static final String CLIMATE_BASE_URL = "https://fan.cloud.example/";
    /** The firmware version this stand-in climate device reports. */
    public static final String FIRMWARE_VERSION = "1.0.0-standin";

    private static final String[] COLLECTIONS = {"automation", "devices", "schedule"};

    private final StandInCloud cloud;
    private HttpServer server;
    /** Path of a collection ("link/{identifier}/v13/devices") -> id -> the stored item. */
    private final Map<String, Map<String, ObjectNode>> collections = new LinkedHashMap<>();
    /** Path of a setting ("link/{identifier}/v13/users") -> what was sent to it, merged. */
    private final Map<String, ObjectNode> settings = new LinkedHashMap<>();

    public StandInHub(StandInCloud cloud) {
        this.cloud = cloud;
    }

    public StandInHub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        HostSetting.set(LINK_BASE_URL, url + "/link/");
        HostSetting.set(CLIMATE_BASE_URL, url + "/climate/");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** What is stored under a path ("link/{identifier}/v13/users", ".../devices/3"), or null. */
    public synchronized JsonNode stored(String path) {
        String[] parts = path.split("/");
        Map<String, ObjectNode> items = collections.get(path.substring(0, Math.max(0, path.lastIndexOf('/'))));
        if (items != null && items.containsKey(parts[parts.length - 1])) {
            return items.get(parts[parts.length - 1]);
        }
        return settings.get(path);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String[] parts = path.split("/");
        StandInCloud.Appliance appliance = cloud.bearerAppliance(exchange);
        if (parts.length < 3 || appliance == null || !appliance.identifier.equals(parts[1])) {
            fail(exchange, 401);
            return;
        }
        String method = exchange.getRequestMethod();
        String text = StandInCloud.body(exchange);
        ObjectNode body = text.trim().isEmpty() ? StandInCloud.JSON.createObjectNode() : (ObjectNode) StandInCloud.JSON.readTree(text);
        int at = collectionIndex(parts);
        String last = parts[parts.length - 1];

        if (at == parts.length - 1 || (at == parts.length - 2 && last.equals("connect") && method.equals("POST"))) {
            // the collection itself; "devices/connect" adds a device like a POST to "devices/"
            String key = join(parts, at + 1);
            Map<String, ObjectNode> items = collections.computeIfAbsent(key, k -> new LinkedHashMap<>());
            if (method.equals("GET")) {
                ArrayNode list = StandInCloud.JSON.createArrayNode();
                for (ObjectNode item : items.values()) {
                    if (matches(item, exchange.getRequestURI().getQuery())) {
                        list.add(item);
                    }
                }
                StandInCloud.send(exchange, 200, list);
            } else if (method.equals("POST")) {
                int id = 1;
                while (items.containsKey(String.valueOf(id))) {
                    id++;
                }
                body.put("id", id);
                items.put(String.valueOf(id), body);
                StandInCloud.send(exchange, 200, body);
            } else {
                fail(exchange, 405);
            }
            return;
        }
        if (at >= 0 && parts[at + 1].matches("\\d+")) {
            // one item, or a part of it ("devices/3/state"), which is stored in the item under that name
            Map<String, ObjectNode> items = collections.get(join(parts, at + 1));
            ObjectNode item = items != null ? items.get(parts[at + 1]) : null;
            if (item == null) {
                fail(exchange, 404);
                return;
            }
            if (method.equals("DELETE")) {
                items.remove(parts[at + 1]);
            } else if (at + 2 < parts.length) {
                item.set(parts[at + 2], body);
            } else if (!method.equals("GET")) {
                item.setAll(body);
                item.put("id", Integer.parseInt(parts[at + 1]));
            }
            StandInCloud.send(exchange, 200, item);
            return;
        }
        // a setting ("users", "emergency", "v14/geo", "automation/autosleep", "settings", "firmware")
        ObjectNode setting = settings.computeIfAbsent(path, k -> initialSetting(last));
        if (!method.equals("GET")) {
            setting.setAll(body);
        }
        StandInCloud.send(exchange, 200, setting);
    }

    /** An error status, with a body: Volley cannot read an error answer without one. */
    private static void fail(HttpExchange exchange, int status) throws IOException {
        StandInCloud.send(exchange, status, Collections.singletonMap("error", status));
    }

    /** What a climate device has before it is told anything: its firmware and the UTC time zone. */
    private static ObjectNode initialSetting(String name) {
        ObjectNode setting = StandInCloud.JSON.createObjectNode();
        if (name.equals("firmware")) {
            setting.put("version", FIRMWARE_VERSION);
        } else if (name.equals("settings")) {
            setting.put("timezone", "UTC");
        }
        return setting;
    }

    private static int collectionIndex(String[] parts) {
        for (int i = 2; i < parts.length; i++) {
            for (String collection : COLLECTIONS) {
                if (collection.equals(parts[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static String join(String[] parts, int count) {
        StringBuilder builder = new StringBuilder(parts[0]);
        for (int i = 1; i < count; i++) {
            builder.append('/').append(parts[i]);
        }
        return builder.toString();
    }

    /** True when the item has each name=value of the query ("preset=home"). */
    private static boolean matches(ObjectNode item, String query) {
        if (query == null) {
            return true;
        }
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && !nameValue[1].equals(item.path(nameValue[0]).asText())) {
                return false;
            }
        }
        return true;
    }
}
