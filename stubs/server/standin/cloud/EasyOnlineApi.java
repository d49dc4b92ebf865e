// Part of the stand-in cloud (see StandInCloud): the account and appliance API under
// /easyonline/, following the paths and JSON names of the library's easyonline requests.
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class EasyOnlineApi implements HttpHandler {

    private final StandInCloud cloud;

    EasyOnlineApi(StandInCloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/easyonline/".length());
        String method = exchange.getRequestMethod();
        if (method.equals("POST") && path.equals("v1/authentication/token")) {
            StandInCloud.Account account = cloud.basicAccount(exchange);
            if (account == null) {
                StandInCloud.send(exchange, 401, null);
                return;
            }
            JsonNode request = StandInCloud.JSON.readTree(StandInCloud.body(exchange));
            StandInCloud.Appliance appliance = cloud.appliances.get(request.path("identifier").asText());
            if (appliance == null || !appliance.owner.equals(account.email.toLowerCase())) {
                StandInCloud.send(exchange, 404, null);
                return;
            }
            StandInCloud.send(exchange, 200, Collections.singletonMap("token", cloud.issueToken(appliance.identifier)));
            return;
        }
        if (method.equals("POST") && path.equals("v1/authentication/signup")) {
            signup(exchange, StandInCloud.JSON.readTree(StandInCloud.body(exchange)));
            return;
        }
        if (method.equals("POST") && (path.equals("v1/authentication/account/exists") || path.equals("v1/authentication/password/recover"))) {
            // A real cloud mails a reset link on recovery; here either call tells only whether the account exists.
            String email = StandInCloud.JSON.readTree(StandInCloud.body(exchange)).path("email").asText();
            StandInCloud.send(exchange, cloud.accounts.containsKey(email.toLowerCase()) ? 204 : 404, null);
            return;
        }
        if (path.equals("v1/authentication/account") || path.equals("v1/devices")) {
            StandInCloud.Account account = login(exchange);
            if (account == null) {
                return;
            }
            if (path.equals("v1/devices")) {
                StandInCloud.send(exchange, 200, devices(account));
                return;
            }
            if (method.equals("POST")) {
                account.name = StandInCloud.JSON.readTree(StandInCloud.body(exchange)).path("name").asText(account.name);
            }
            StandInCloud.send(exchange, 200, Collections.singletonMap("name", account.name));
            return;
        }
        if (method.equals("POST") && path.equals("v1/appliance/link")) {
            link(exchange);
            return;
        }
        if (method.equals("POST") && path.equals("v1/appliance/identify")) {
            JsonNode request = StandInCloud.JSON.readTree(StandInCloud.body(exchange));
            StandInCloud.Appliance appliance = cloud.appliances.get(StandInCloud.mac(request.path("mac_address").asText()));
            boolean found = appliance != null && request.path("type").asText().equals(appliance.type);
            StandInCloud.send(exchange, found ? 200 : 404, found ? model(appliance) : null);
            return;
        }
        if (path.startsWith("v1/appliance/") || path.equals("v1/shop/login")) {
            StandInCloud.Appliance appliance = cloud.bearerAppliance(exchange);
            if (appliance == null) {
                StandInCloud.send(exchange, 401, null);
                return;
            }
            if (path.equals("v1/shop/login")) {
                JsonNode request = StandInCloud.JSON.readTree(StandInCloud.body(exchange));
                String url = cloud.url() + "/shop/" + request.path("page").asText() + "?type=" + request.path("type").asText()
                        + "&login=" + cloud.issueToken(appliance.identifier);
                StandInCloud.send(exchange, 200, Collections.singletonMap("url", url));
                return;
            }
            // A token opens only the appliance it was issued for.
            if (!appliance.identifier.equals(path.substring("v1/appliance/".length()))) {
                StandInCloud.send(exchange, 403, null);
                return;
            }
            if (method.equals("DELETE")) {
                cloud.appliances.remove(appliance.identifier);
                cloud.tokens.values().removeAll(Collections.singleton(appliance.identifier));
                StandInCloud.send(exchange, 204, null);
                return;
            }
            if (method.equals("POST")) {
                appliance.name = StandInCloud.JSON.readTree(StandInCloud.body(exchange)).path("name").asText(appliance.name);
                StandInCloud.send(exchange, 200, model(appliance));
                return;
            }
        }
        StandInCloud.send(exchange, 404, null);
    }

    /** The Basic account; else answers 404 for an unknown e-mail address or 401 for a wrong password, and gives null. */
    private StandInCloud.Account login(HttpExchange exchange) throws IOException {
        StandInCloud.Account account = cloud.basicAccount(exchange);
        if (account == null) {
            String[] pair = StandInCloud.basicPair(exchange);
            StandInCloud.send(exchange, pair != null && cloud.accounts.containsKey(pair[0].toLowerCase()) ? 401 : 404, null);
        }
        return account;
    }

    private void signup(HttpExchange exchange, JsonNode request) throws IOException {
        String email = request.path("email").asText();
        if (email.isEmpty() || cloud.accounts.containsKey(email.toLowerCase())) {
            StandInCloud.send(exchange, email.isEmpty() ? 400 : 409, null);
            return;
        }
        StandInCloud.Account account = cloud.addAccount(email, UUID.randomUUID().toString().replace("-", ""), request.path("name").asText());
        account.country = request.path("country").asText();
        account.language = request.path("language").asText();
        account.source = request.path("source").asText();
        account.newsletter = request.path("newsletter").asBoolean();
        StandInCloud.send(exchange, 201, Collections.singletonMap("password", account.hashedPassword));
    }

    /**
     * Links a cleaner the cloud knows to the Basic account, when the request proves it holds the
     * cleaner: its link password, or the account's challenge and the cleaner's response to it.
     */
    private void link(HttpExchange exchange) throws IOException {
        StandInCloud.Account account = login(exchange);
        if (account == null) {
            return;
        }
        JsonNode request = StandInCloud.JSON.readTree(StandInCloud.body(exchange));
        String mac = StandInCloud.mac(request.path("mac_address").asText());
        String linkPassword = cloud.devicePasswords.get(mac);
        boolean proven = linkPassword != null && (request.has("password")
                ? linkPassword.equalsIgnoreCase(request.path("password").asText())
                : account.deviceLinkChallenge.equals(request.path("challenge").asText())
                && StandInCloud.challengeResponse(account.deviceLinkChallenge, linkPassword).equalsIgnoreCase(request.path("response").asText()));
        if (!proven) {
            StandInCloud.send(exchange, 403, null);
            return;
        }
        if (cloud.appliances.containsKey(mac)) {
            StandInCloud.send(exchange, 409, null);
            return;
        }
        StandInCloud.send(exchange, 201, model(cloud.addAppliance(account.email, mac, null, request.path("type").asText())));
    }

    private Map<String, Object> devices(StandInCloud.Account account) {
        List<Map<String, Object>> devices = new ArrayList<>();
        for (StandInCloud.Appliance appliance : cloud.appliances.values()) {
            if (appliance.owner.equals(account.email.toLowerCase())) {
                devices.add(model(appliance));
            }
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("devices", devices);
        response.put("device_link_challenge", account.deviceLinkChallenge);
        return response;
    }

    private static Map<String, Object> model(StandInCloud.Appliance appliance) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("identifier", appliance.identifier);
        model.put("name", appliance.name);
        model.put("type", appliance.type);
        model.put("endpoint", appliance.endpoint);
        return model;
    }
}
