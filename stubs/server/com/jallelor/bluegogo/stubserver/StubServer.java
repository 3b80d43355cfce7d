// Stand-in for the app's back end: an HTTP server on 127.0.0.1 speaking the app's request protocol.
package com.jallelor.bluegogo.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallelor.bluegogo.libcommon.utils.DesHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The protocol: POST to base + "/action" + path, with the form field "data" (urlencoded) or a
 * multipart body with a "data" part and "file" parts. "data" is DES text (DesHelper, the app's own
 * class) unless the header "x-unencrypt: true" is present; the answer is encrypted the same way as
 * the request. The JSON sent is {clientInfo, token, version, data:{params}}, the answer the envelope
 * {errorCode, errorMsg, data}. GET /static/... serves the seed's static files.
 * The app reaches it with NetConfig.clientSecret = getBaseUrl() and NetConfig.clientVersion = "/action".
 * The MQTT broker (RideMqtt) starts and stops with it; the app reaches it with NetConfig.clientId = getMqttUri().
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8090;
    public static final String HOST = "127.0.0.1";
    public static final String PROJECT_PATH = "/action";

    private final int port;
    private final Store store;
    private final Api api;
    private final RideMqtt mqtt;
    private HttpServer http;

    /** On an ephemeral port, with a store fresh from seed.json. */
    public StubServer() {
        this(0);
    }

    public StubServer(int port) {
        this(port, new Store(Seed.load()));
    }

    public StubServer(int port, Store store) {
        this.port = port;
        this.store = store;
        this.api = new Api(store);
        this.mqtt = new RideMqtt(api);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("Stand-in server at " + server.getBaseUrl() + " (project path " + PROJECT_PATH + ")");
        System.out.println("Stand-in MQTT broker at " + server.getMqttUri());
    }

    public synchronized StubServer start() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
            http.createContext(PROJECT_PATH + "/", this::handleAction);
            http.createContext("/static/", this::handleStatic);
            http.start();
            mqtt.start();
        }
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            mqtt.stop();
        }
    }

    public synchronized int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", what NetConfig.clientSecret is set to. */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + getPort();
    }

    /** "tcp://127.0.0.1:PORT" of the MQTT broker started with the server, what NetConfig.clientId is set to. */
    public String getMqttUri() {
        return mqtt.getUri();
    }

    public Store getStore() {
        return store;
    }

    private void handleAction(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PROJECT_PATH.length());
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "POST only");
                return;
            }
            if (!api.has(path)) {
                send(exchange, 404, "text/plain; charset=utf-8", "No endpoint " + path);
                return;
            }
            boolean encrypted = !"true".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("x-unencrypt"));
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            List<byte[]> files = new ArrayList<>();
            String data = contentType != null && contentType.startsWith("multipart/")
                    ? multipartData(body, contentType, files)
                    : formField(new String(body, StandardCharsets.UTF_8), "data");
            String json = data == null ? null : encrypted ? DesHelper.decryptBase64(data) : data;
            JsonObject request = null;
            try {
                request = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
            } catch (RuntimeException e) {
                // not JSON: answered below as a bad request
            }
            if (request == null) {
                send(exchange, 400, "text/plain; charset=utf-8", "Bad data field");
                return;
            }
            String answer = api.answer(path, new Api.Call(request, files)).toString()
                    .replace("${base}", getBaseUrl()).replace("${host}", HOST);
            if (encrypted) {
                send(exchange, 200, "text/plain; charset=utf-8", DesHelper.encrypt(answer));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private void handleStatic(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/static/".length());
        byte[] content = store.getStaticFile(path);
        if (content == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found");
        } else {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", content);
        }
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The "data" part of a multipart/form-data body; the "file" parts go into files. */
    private static String multipartData(byte[] body, String contentType, List<byte[]> files) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 keeps every byte as one char, so file bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String data = null;
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"data\"")) {
                data = new String(bytes, StandardCharsets.UTF_8);
            } else if (headers.contains("name=\"file\"")) {
                files.add(bytes);
            }
        }
        return data;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
