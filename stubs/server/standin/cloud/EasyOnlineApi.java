// Part of the stand-in cloud (see StandInCloud): the account and appliance API under
// /easyonline/, following the paths and JSON names of the library's easyonline requests.
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Collections;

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
        StandInCloud.send(exchange, 404, null);
    }
}
