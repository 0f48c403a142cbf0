// Stand-in for the project's servers (the skin and sticker store, users' uploaded skins, GIFs, messages, dictionaries,
// statistics, feedback, search suggestions, translation, ranking), which can't be had here. An HTTP
// server on this machine (the JDK's com.sun.net.httpserver) that answers the requests the app makes,
// computed from the data files under stubs/standin-data and from each request's parameters. The app
// reaches it through its server setting (key_server_url, read by DefaultInterceptor).
package com.zalbetia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class StandInServer {

    /** One request as the server got it. */
    public static final class Call {
        public String method;
        public String path;
        /** The query's and a form body's parameters. */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** A multipart body's file parts, by field name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        /** The request's Range header, or null. */
        public String range;

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Answers the requests whose path ends with the route's path. */
    public interface Route {
        /** The answer's body as JSON text, or null for 404. */
        String handle(Call call, StandInServer server) throws IOException, JSONException;
    }

    private static StandInServer running;

    private final HttpServer http;
    private final File dataDir;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    /** Files that routes made from requests, served under /files/ beside the data folder's. */
    private final Map<String, byte[]> keptFiles = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(null);
        Routes.register(this);
        http.start();
    }

    /** The one server of this process, started on first use with the data under stubs/standin-data. */
    public static synchronized StandInServer get() throws IOException {
        if (running == null) {
            running = new StandInServer(new File("stubs/standin-data").getAbsoluteFile());
        }
        return running;
    }

    /** The base URL that the app's server setting takes, e.g. http://127.0.0.1:41234/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public File dataDir() {
        return dataDir;
    }

    public void route(String pathSuffix, Route route) {
        routes.put(pathSuffix, route);
    }

    /** The requests received whose path ends with the given suffix, oldest first. */
    public List<Call> received(String pathSuffix) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.path.endsWith(pathSuffix)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** The URL of a file under the data folder's files/, as the app downloads it. */
    public String fileUrl(String name) {
        return baseUrl() + "files/" + name;
    }

    /** Serves the bytes under files/name (until replaced) and answers their URL. */
    public String keepFile(String name, byte[] data) {
        keptFiles.put(name, data);
        return fileUrl(name);
    }

    /** The md5 (lower-case hex) of a file under files/, as the app checks it. */
    public String md5(String name) throws IOException {
        return md5(Files.readAllBytes(new File(dataDir, "files/" + name).toPath()));
    }

    /** The md5 (lower-case hex) of the bytes. */
    static String md5(byte[] data) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** A JSON array data file under the data folder, e.g. "skins.json". */
    public JSONArray readArray(String name) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    /** {errno:0, data:...} as the app's parsers read it. */
    public static String ok(Object data) throws JSONException {
        return new JSONObject().put("errno", 0).put("errmsg", "success").put("data", data).toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath();
        call.range = exchange.getRequestHeaders().getFirst("Range");
        parseParams(exchange.getRequestURI().getRawQuery(), call.params);
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        call.body = readAll(in);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(call.bodyText(), call.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(call, type.substring(type.indexOf("boundary=") + 9));
        }
        calls.add(call);

        int status = 404;
        byte[] answer = new byte[0];
        String contentType = "application/json; charset=utf-8";
        try {
            if (call.path.startsWith("/files/") && keptFiles.containsKey(call.path.substring(7))) {
                status = 200;
                answer = keptFiles.get(call.path.substring(7));
                contentType = "application/octet-stream";
            } else if (call.path.startsWith("/files/")) {
                File file = new File(dataDir, call.path.substring(1));
                if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                    status = 200;
                    answer = Files.readAllBytes(file.toPath());
                    contentType = "application/octet-stream";
                }
            } else {
                for (Map.Entry<String, Route> entry : routes.entrySet()) {
                    if (call.path.endsWith(entry.getKey())) {
                        String text = entry.getValue().handle(call, this);
                        if (text != null) {
                            status = 200;
                            answer = text.getBytes(StandardCharsets.UTF_8);
                        }
                        break;
                    }
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    private static void parseParams(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** A form's text parts go to params, its file parts (those with a filename) to files. */
    private static void parseMultipart(Call call, String boundary) {
        // ISO-8859-1 keeps each byte as one char, so the parts are cut out of the body unchanged.
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            byte[] content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2))
                    .getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headersEnd).contains("filename=")) {
                call.files.put(name, content);
            } else {
                call.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
