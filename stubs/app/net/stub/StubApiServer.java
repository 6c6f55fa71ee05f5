package app.net.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.net.request.EncryptedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, which can't be had here. It speaks the app's own protocol on
 * a loopback port: it decrypts each request envelope, answers get_client_id with a cid it
 * assigns to the imei, get_newest_version with the version and APK file it was started with,
 * hands out a session id, and serves that APK under /download/.
 */
public class StubApiServer {
    private final String newestVersion;
    private final File apk;
    private final Map<String, String> clientIds = new ConcurrentHashMap<>();
    private final AtomicInteger sessions = new AtomicInteger();
    private HttpServer server;

    public StubApiServer(String newestVersion, File apk) {
        this.newestVersion = newestVersion;
        this.apk = apk;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api", this::handleApi);
        server.createContext("/download/", this::handleDownload);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The address for HttpManager.serverUrl.
     */
    public String apiUrl() {
        return baseUrl() + "/api";
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        try {
            answer.put("pver", "1");
            JSONObject envelope;
            try {
                envelope = new JSONObject(EncryptedRequest.decrypt(body));
            } catch (Exception e) {
                answer.put("error", error(400, "unreadable request: " + e));
                send(exchange, 200, encrypt(answer.toString()));
                return;
            }
            String sid = envelope.optString("sid");
            answer.put("sid", sid.isEmpty() ? "session-" + sessions.incrementAndGet() : sid);
            JSONObject req = envelope.getJSONObject("req");
            JSONObject params = req.optJSONObject("params");
            JSONObject resp = new JSONObject();
            resp.put("name", req.getString("name"));
            switch (req.getString("name")) {
                case "get_client_id":
                    String imei = params == null ? "" : params.optString("imei");
                    resp.put("data", new JSONObject().put("cid",
                            clientIds.computeIfAbsent(imei, key -> "cid-" + (clientIds.size() + 1))));
                    break;
                case "get_newest_version":
                    resp.put("data", new JSONObject()
                            .put("version_code", 1)
                            .put("version_num", newestVersion)
                            .put("url", apk == null ? "" : baseUrl() + "/download/" + apk.getName())
                            .put("description", "version " + newestVersion)
                            .put("is_mandatory", 0)
                            .put("games", new org.json.JSONArray()));
                    break;
                default:
                    resp.put("error", error(404, "unknown request " + req.getString("name")));
            }
            answer.put("resp", resp);
        } catch (JSONException e) {
            try {
                answer.put("error", error(400, "bad request: " + e.getMessage()));
            } catch (JSONException never) {
                throw new IOException(never);
            }
        }
        send(exchange, 200, encrypt(answer.toString()));
    }

    private void handleDownload(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        if (apk == null || !apk.getName().equals(name) || !apk.isFile()) {
            send(exchange, 404, "not found");
        } else {
            exchange.sendResponseHeaders(200, apk.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(apk.toPath(), out);
            }
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static String encrypt(String text) throws IOException {
        try {
            return EncryptedRequest.encrypt(text);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
