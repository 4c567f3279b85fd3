// Stand-in for the outside services the app talks to, which can't be had here: the IPTV panel (Xtream-style
// player_api.php, its stream paths and images), the device-configuration service and the renewal-price
// service. One loopback HTTP server on a free port; every answer is computed from the JSON files in the data
// folder (system property standin.data, default stubs/standin/data under the working directory) and the
// request. Times come from System.currentTimeMillis(), so inside Robolectric they follow the same clock as
// the app.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    /** Configuration keys answered instead of data/config.json's, for the error paths (e.g. schemaVersion 2). */
    private static final Map<String, Object> CONFIG_OVERRIDES = new ConcurrentHashMap<>();
    /** Path prefixes that answer 503, as a service that is down would. */
    private static final Set<String> UNAVAILABLE = ConcurrentHashMap.newKeySet();

    private final Path data;
    private final Panel panel;
    private final HttpServer server;
    private final ExecutorService executor;

    private StandInServer(Path data) throws IOException {
        this.data = data;
        this.panel = new Panel(data);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "StandInServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer(Paths.get(System.getProperty("standin.data", "stubs/standin/data")));
        standIn.server.start();
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Answers value for key in the device configuration from now on; a null value drops the override. */
    public static void configOverride(String key, Object value) {
        if (value == null) {
            CONFIG_OVERRIDES.remove(key);
        } else {
            CONFIG_OVERRIDES.put(key, value);
        }
    }

    /** While down, every request whose path (with its query) starts with pathPrefix answers 503 (e.g. "/api/proxy/renewal/", "/player_api.php"). */
    public static void unavailable(String pathPrefix, boolean down) {
        if (down) {
            UNAVAILABLE.add(pathPrefix);
        } else {
            UNAVAILABLE.remove(pathPrefix);
        }
    }

    /** One answer: status code, content type and body. */
    static final class Answer {
        public final int code;
        public final String type;
        public final byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Answer json(Object json) {
            return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer text(int code, String type, String text) {
            return new Answer(code, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Answer error(int code, String message) {
            return text(code, "text/plain; charset=utf-8", message);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = answer(exchange);
        } catch (Exception e) {
            answer = Answer.error(500, "Stand-in error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
        if (answer.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        }
        exchange.close();
    }

    private Answer answer(HttpExchange exchange) throws IOException, JSONException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            return Answer.error(405, "Method not allowed");
        }
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        for (String prefix : UNAVAILABLE) {
            if ((query == null ? path : path + "?" + query).startsWith(prefix)) {
                return Answer.error(503, "Service unavailable");
            }
        }
        // Links in the answers point at the server as the client reached it.
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = host != null && !host.isEmpty() ? "http://" + host : url();
        if (path.equals("/player_api.php")) {
            return panel.api(query(exchange.getRequestURI().getRawQuery()), base);
        }
        if (path.equals("/api/proxy/device-config/novaview")) {
            return config(base);
        }
        if (path.equals("/api/proxy/renewal/nova/prices")) {
            return prices();
        }
        if (path.startsWith("/images/") && path.matches("/images/[a-z0-9_-]+\\.png")) {
            Path image = data.resolve("images").resolve(path.substring("/images/".length()));
            return Files.isRegularFile(image) ? new Answer(200, "image/png", Files.readAllBytes(image)) : Answer.error(404, "Not found");
        }
        String[] parts = path.substring(1).split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
        }
        return panel.stream(parts);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                query.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** data/config.json with "{server}" in its strings filled with this server's URL, then the overrides. */
    private Answer config(String base) throws IOException, JSONException {
        JSONObject config = new JSONObject(Files.readString(data.resolve("config.json")).replace("{server}", base));
        for (Map.Entry<String, Object> override : CONFIG_OVERRIDES.entrySet()) {
            config.put(override.getKey(), override.getValue());
        }
        return Answer.json(config);
    }

    /** The prices of data/prices.json; the app's request names no country, so none is detected. */
    private Answer prices() throws IOException, JSONException {
        JSONObject prices = new JSONObject(Files.readString(data.resolve("prices.json")));
        JSONArray names = prices.getJSONArray("packages");
        JSONArray amounts = prices.getJSONArray("prices");
        JSONArray packages = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            String price = String.format(Locale.ROOT, "%.2f", amounts.getDouble(i));
            packages.put(new JSONObject().put("name", names.getString(i)).put("price", price));
        }
        return Answer.json(new JSONObject()
                .put("countryDetected", false)
                .put("countryName", "")
                .put("currency", prices.getString("currency"))
                .put("packages", packages));
    }

    /** The objects of a JSON array, for a for-each loop. */
    static Iterable<JSONObject> objects(JSONArray array) {
        return () -> new Iterator<JSONObject>() {
            int index;

            @Override
            public boolean hasNext() {
                return index < array.length();
            }

            @Override
            public JSONObject next() {
                return array.optJSONObject(index++);
            }
        };
    }
}
