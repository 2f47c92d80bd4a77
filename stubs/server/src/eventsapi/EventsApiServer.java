// Stands in for the events web API (Url.DOMAIN) that the app calls, which cannot be had here.
package eventsapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's events web API (Url.DOMAIN), which cannot be had here: a small working
 * server on 127.0.0.1 answering every {@code ?method=} of Url.java as reference/api.md describes,
 * over the seed data of stubs/server/data/ (system property {@code eventsapi.data}), kept in memory
 * with everything the app sends for as long as the server runs. It also serves the media of the
 * seed (/media/NAME) and the files the app uploads (/files/...).
 *
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=eventsapi.EventsApiServer -Dexec.args=8080}, then run the app with
 * {@code -Dapi.domain=<printed api.domain>}. Tests: {@code EventsApiServer.start(0)}.
 *
 * Requests: POST DOMAIN?method=NAME with form fields; the session token in the header
 * {@code Authorization: Bearer TOKEN} (also accepted: header or form field {@code authToken}).
 *
 * Seeded logins (data/users.json): ann@example.com / ann123 (attendee, id 1, events 1 and 2),
 * bob@example.com / bob123 (attendee, id 2, event 1), carla@example.com / carla123 (speaker, id 3,
 * event 1), sam@example.com / sam123 (SPOC, role spoke_person, id 4, events 1 and 2); every other
 * seeded user has the password pass123. forgotPassword prints "mail to EMAIL: your new password is
 * PASSWORD" on stdout. The attendance QR codes of event-N.json ("qr_codes") are scanned as JSON text,
 * e.g. {"name":"foxtrot","event_id":"1","agenda_id":"11","meta_id":"","type":"agenda"}.
 */
public final class EventsApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String host;
    private final Store store;
    private final Api api;

    private EventsApiServer(HttpServer server, File dataDir) throws IOException {
        this.server = server;
        this.host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        this.store = new Store(dataDir, host);
        this.api = new Api(store);
        this.executor = Executors.newCachedThreadPool();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static EventsApiServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final EventsApiServer apiServer = new EventsApiServer(httpServer,
                new File(System.getProperty("eventsapi.data", "stubs/server/data")));
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                apiServer.handle(exchange);
            }
        });
        httpServer.setExecutor(apiServer.executor);
        httpServer.start();
        return apiServer;
    }

    /** The app's Url.DOMAIN for this server. */
    public String baseUrl() {
        return host + "api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        EventsApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("api.domain=" + apiServer.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api") || path.equals("/api/")) {
                handleApi(exchange);
            } else if (path.startsWith("/media/") && path.substring(7).matches("[A-Za-z0-9._-]+")) {
                File file = new File(store.mediaDir, path.substring(7));
                if (file.isFile()) {
                    sendFile(exchange, Files.readAllBytes(file.toPath()), file.getName());
                } else {
                    sendJson(exchange, 404, error("Not found"));
                }
            } else if (path.startsWith("/files/") && store.files.containsKey(path.substring(1))) {
                sendFile(exchange, store.files.get(path.substring(1)), path);
            } else {
                sendJson(exchange, 404, error("Not found"));
            }
        } catch (Api.Refused e) {
            sendJson(exchange, e.status, error(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, error("Server error"));
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), query);
        Map<String, String> params = new HashMap<>(query);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);

        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token != null && token.startsWith("Bearer ")) {
            token = token.substring(7).trim();
        } else if (exchange.getRequestHeaders().getFirst("authToken") != null) {
            token = exchange.getRequestHeaders().getFirst("authToken");
        } else {
            token = params.get("authToken");
        }
        String method = query.get("method");
        if (method == null) {
            throw new Api.Refused(404, "Unknown method");
        }
        JsonElement answer;
        synchronized (store) {
            answer = api.call(method, params, token);
        }
        sendJson(exchange, 200, answer);
    }

    /** Adds the fields of an application/x-www-form-urlencoded text (or query string). */
    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (IllegalArgumentException e) {
            throw new Api.Refused(400, "Malformed form data");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errorType", "Danger");
        o.addProperty("msg", msg);
        return o;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Sends a file, or the part a "Range: bytes=a-b" header asks for (video streaming). */
    private static void sendFile(HttpExchange exchange, byte[] data, String name) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", contentType(name));
        headers.set("Accept-Ranges", "bytes");
        int start = 0;
        int end = data.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*(,.*)?") && !range.equals("bytes=-")) {
            String[] bounds = range.substring(6).split(",")[0].split("-", -1);
            if (bounds[0].isEmpty()) {
                start = Math.max(0, data.length - Integer.parseInt(bounds[1]));
            } else {
                start = Integer.parseInt(bounds[0]);
                if (!bounds[1].isEmpty()) {
                    end = Math.min(end, Integer.parseInt(bounds[1]));
                }
            }
            if (start > end) {
                headers.set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            headers.set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        int length = end - start + 1;
        if (exchange.getRequestMethod().equals("HEAD") || length == 0) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length);
        OutputStream out = exchange.getResponseBody();
        out.write(data, start, length);
        out.close();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".pdf")) {
            return "application/pdf";
        }
        return "application/octet-stream";
    }
}
