package stubs.configapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the radio's config API (RadioactiveApiClient's server, which can't be had here).
 * Serves the JSON data files of a folder (by default stubs/configapi, from the project folder) on
 * 127.0.0.1:
 * <ul>
 * <li>GET /orgs/ORG/lastmodified: [{"org_id", "last_modified_epoch_millis"}] for an org that has
 * orgs/ORG.json; the epoch is the newest modification time of the data files, so it changes when
 * the data changes.</li>
 * <li>GET /a/b/c: the file a/b/c.json.</li>
 * <li>GET /a/b?key=value: the member "value" of the JSON object in a/b.json (e.g. the ad zones of
 * a stream URL, the partner contacts of an owner or in a language).</li>
 * </ul>
 * Anything else, or a missing file or member, answers 404.
 * Run: mvn -B -q compile exec:java -Dexec.mainClass=stubs.configapi.ConfigApiServer -Dexec.arguments=8470
 */
public class ConfigApiServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8470;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/configapi");
        HttpServer server = start(port, dataDir);
        System.out.println("Config API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + dataDir);
    }

    /**
     * Starts serving dataDir on 127.0.0.1:port (0 takes a free port: see getAddress().getPort()).
     */
    public static HttpServer start(int port, final File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = answer(dataDir, exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
                byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static String answer(File dataDir, String path, String query) throws IOException {
        String[] segments = path.split("/");
        if (path.contains("..") || segments.length < 2) {
            return null;
        }
        if (segments.length == 4 && segments[1].equals("orgs") && segments[3].equals("lastmodified")) {
            if (!new File(dataDir, "orgs/" + segments[2] + ".json").isFile()) {
                return null;
            }
            return "[{\"org_id\":\"" + segments[2] + "\",\"last_modified_epoch_millis\":" + newestModification(dataDir) + "}]";
        }
        File file = new File(dataDir, path.substring(1) + ".json");
        if (!file.isFile()) {
            return null;
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        if (query == null) {
            return json;
        }
        String value = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
        JsonElement member = JsonParser.parseString(json).getAsJsonObject().get(value);
        return member == null ? null : member.toString();
    }

    private static long newestModification(File file) {
        long newest = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                newest = Math.max(newest, newestModification(child));
            }
        }
        return newest;
    }
}
