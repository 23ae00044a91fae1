/*
 * Stand-in for the app's backend, which cannot be had: a small in-memory HTTP server on the JDK's
 * com.sun.net.httpserver, written from the app's calls. It answers the app's POSTs to
 * "apiXxx/yyy" (form or JSON bodies, the logged-in user in the "userId" header) with the envelope
 * {"success":"true"|"false","result":"..."}, takes the OSS SDK's PUT of an uploaded file and
 * serves it back on GET at the same path. It binds to 127.0.0.1 only.
 */
package server;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** The bucket the app names; its files are served at BASE + BUCKET + "/" + key. */
    static final String BUCKET = "example-bucket";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    final Api api;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api = new Api();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** By host name: the upload SDK sends no Host header to an IP endpoint. */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds a record to a table (rows the app can only read, e.g. products, schools, areas). */
    public Map<String, String> insert(String table, Map<String, String> record) {
        synchronized (api) {
            return api.db.insert(table, new LinkedHashMap<>(record));
        }
    }

    /** The records of a table as stored. */
    public List<Map<String, String>> table(String table) {
        synchronized (api) {
            return api.db.t(table);
        }
    }

    /** The last SMS code sent to a phone, or null. */
    public String lastCode(String phone) {
        synchronized (api) {
            return api.lastCode(phone);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("PUT")) {
                // PUT /{bucket}/{key}, or /{key} (the SDK's form for an endpoint named by host), kept under the bucket too.
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                for (String name : path.startsWith(BUCKET + "/") ? new String[]{path} : new String[]{path, BUCKET + "/" + path}) {
                    files.put(name, body);
                    if (type != null) fileTypes.put(name, type);
                }
                ex.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
                send(ex, 200, new byte[0], null);
            } else if (method.equals("GET")) {
                byte[] data = files.get(path);
                if (data == null) send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                else send(ex, 200, data, fileTypes.getOrDefault(path, "application/octet-stream"));
            } else {
                Map<String, String> params = new HashMap<>();
                query(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params);
                } else {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    if (text.startsWith("{")) params.putAll(Api.strings(JsonParser.parseString(text).getAsJsonObject()));
                    else query(text, params);
                }
                String uid = ex.getRequestHeaders().getFirst("userId");
                String reply = api.call(path, params, uid == null ? "" : uid, baseUrl());
                send(ex, 200, reply.getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void query(String raw, Map<String, String> params) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** Multipart form: text parts become params; file parts are stored and their key becomes the value. */
    private void multipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (name == null) continue;
            if (fileName == null) {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                int dot = fileName.lastIndexOf('.');
                String key = UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : fileName.substring(dot));
                files.put(BUCKET + "/" + key, value.getBytes(StandardCharsets.ISO_8859_1));
                params.put(name, key);
            }
        }
    }

    private static String attr(String headers, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
