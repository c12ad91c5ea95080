package contract;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the contract server, which can not be had here. It runs on this machine and
 * answers GET /phone_number_status?phone_number=NUMBER with the number's status as a plain
 * integer: 0 ("no contract") for every number, unless a test in the same process has set the
 * number's status with setStatus.
 */
public class ContractServer {
    final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
    final HttpServer server;

    public ContractServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/phone_number_status", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String number = "";
                if (query != null && query.startsWith("phone_number=")) {
                    number = URLDecoder.decode(query.substring("phone_number=".length()), "UTF-8");
                }
                Integer status = statuses.get(number);
                byte[] body = String.valueOf(status == null ? 0 : status).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public void setStatus(String phoneNumber, int status) {
        statuses.put(phoneNumber, status);
    }

    public void stop() {
        server.stop(0);
    }
}
