// Part of the stand-in cloud (see StandInCloud): the cleaner API under /cleaner/{identifier}/,
// with a plain stand-in of each linked cleaner's state.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class CleanerApi implements HttpHandler {

    private final StandInCloud cloud;

    CleanerApi(StandInCloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInCloud.Appliance appliance = cloud.bearerAppliance(exchange);
        if (appliance == null) {
            StandInCloud.send(exchange, 401, null);
            return;
        }
        StandInCloud.send(exchange, 404, null);
    }
}
