package stubs.shortener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the link-shortener API (a dynamic-links service that can't be had here), for
 * URLShortenerHelper. POST <any path>?key=KEY with {"dynamicLinkInfo":{"dynamicLinkDomain","link"}}
 * answers {"shortLink":"http://<host>/<code>"}, the same link keeping its code; a wrong key gets 403.
 * GET /<code> redirects (302) to the link.
 * Run: java ... stubs.shortener.ShortenerServer PORT [KEY] (key default "local-shortener-key");
 * binds 127.0.0.1 only.
 */
public class ShortenerServer {

    private final String key;
    private final Map<String, String> codeByLink = new HashMap<String, String>();
    private final Map<String, String> linkByCode = new HashMap<String, String>();

    ShortenerServer(String key) {
        this.key = key;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "local-shortener-key");
        System.out.println("link shortener on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts on 127.0.0.1:port (0 takes a free port: see getAddress().getPort()).
     */
    public static HttpServer start(int port, String key) throws IOException {
        final ShortenerServer shortener = new ShortenerServer(key);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    shortener.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            String link = linkByCode.get(exchange.getRequestURI().getPath().substring(1));
            if (link == null) {
                send(exchange, 404, "{\"error\":\"unknown short link\"}");
            } else {
                exchange.getResponseHeaders().set("Location", link);
                exchange.sendResponseHeaders(302, -1);
            }
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (!("&" + query + "&").contains("&key=" + key + "&")) {
            send(exchange, 403, "{\"error\":\"invalid API key\"}");
            return;
        }
        String link;
        try {
            JsonObject info = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("dynamicLinkInfo");
            JsonElement linkElement = info.get("link");
            link = linkElement.getAsString();
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"dynamicLinkInfo.link is required\"}");
            return;
        }
        String code;
        synchronized (this) {
            code = codeByLink.get(link);
            if (code == null) {
                code = Integer.toString(codeByLink.size() + 1, 36);
                codeByLink.put(link, code);
                linkByCode.put(code, link);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("shortLink", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + code);
        send(exchange, 200, answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
