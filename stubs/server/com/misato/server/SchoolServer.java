/*
 * Replacement for the school server, which is not part of this app (see README): it answers the app's
 * POST /<methodName> calls and serves the plain file URLs from the seed data of school.json, kept in memory.
 */
package com.misato.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SchoolServer {
    private static final List<String> FOLDERS = Arrays.asList("WorkImages", "NoticeImages", "WorkSubmitImages", "Pics");

    private final Store store;
    private final Map<String, Req.Handler> handlers = new HashMap<>();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> lastBodies = new ConcurrentHashMap<>();
    private HttpServer http;

    /** Fresh seed data from school.json on the class path. */
    public SchoolServer() throws IOException {
        try (Reader reader = new InputStreamReader(SchoolServer.class.getResourceAsStream("/school.json"), StandardCharsets.UTF_8)) {
            store = new Store(reader);
        }
        Works.register(handlers);
        Submissions.register(handlers);
        Notices.register(handlers);
        Comments.register(handlers);
        Notifications.register(handlers);
        Classes.register(handlers);
        Students.register(handlers);
        Cards.register(handlers);
        StudyLinks.register(handlers);
        Account.register(handlers);
    }

    public Store store() {
        return store;
    }

    /** How many requests reached a method (or a file folder, e.g. "WorkImages") since the start. */
    public int count(String method) {
        AtomicInteger n = counts.get(method);
        return n == null ? 0 : n.get();
    }

    /** The JSON body of the last request to a method, or null. */
    public JsonObject lastBody(String method) {
        return lastBodies.get(method);
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and answers the bound port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        store.deleteFolder();
    }

    public static void main(String[] args) throws Exception {
        SchoolServer server = new SchoolServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().substring(1).split("/");
            counts.computeIfAbsent(path[0], k -> new AtomicInteger()).incrementAndGet();
            byte[] body = readAll(ex.getRequestBody());
            String school = Store.text(store.school(), "SchoolCode");
            if (ex.getRequestMethod().equals("GET")) {
                File f = path.length == 2 && path[0].equals("UploadedPdf") ? store.file(path[1])
                        : path.length == 3 && FOLDERS.contains(path[0]) && path[1].equals(school) ? store.file(path[2]) : null;
                if (f == null) {
                    send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
                }
            } else if (path[0].equals("uploadAudio") && path.length == 3 && path[1].equals(school)) {
                synchronized (store) {
                    store.saveFile(path[2], body);
                }
                send(ex, 200, "text/plain", new byte[0]);
            } else if (path[0].equals("uploadFiles") || path[0].equals("uploadFile")) {
                String names;
                synchronized (store) {
                    names = Submissions.upload(store, body, ex.getRequestHeaders().getFirst("Content-Type"));
                }
                send(ex, 200, "text/plain", names.getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 1 && handlers.containsKey(path[0])) {
                JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                JsonObject json = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                lastBodies.put(path[0], json);
                String token = ex.getRequestHeaders().getFirst("Authorization");
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                JsonObject reply;
                synchronized (store) {
                    reply = answer(handlers.get(path[0]), new Req(store, json, token, base));
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Req.Fail f) {
            send(ex, 400, "text/plain", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Checks DbCon / SchoolCode (null or absent = the one school), then runs the handler. */
    private JsonObject answer(Req.Handler handler, Req q) throws Exception {
        for (String key : new String[]{"DbCon", "SchoolCode"}) {
            if (q.body.has(key) && !q.body.get(key).isJsonNull() && !q.str(key).equals(Store.text(store.school(), key))) {
                return Req.error("Unknown school: " + key + " " + q.str(key) + ".");
            }
        }
        try {
            return handler.handle(q);
        } catch (Req.Fail f) {
            return Req.error(f.getMessage());
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "pdf":
                return "application/pdf";
            case "m4a":
                return "audio/mp4";
            case "doc":
                return "application/msword";
            default:
                return "application/octet-stream";
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
