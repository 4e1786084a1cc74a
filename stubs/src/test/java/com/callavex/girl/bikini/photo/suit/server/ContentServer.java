/*
 * Stand-in for the app's content server (AppConstants.BASE_URL, the endpoints of api/SuitApi.java),
 * which cannot be reached. It serves a content folder on 127.0.0.1: every JSON answer is built from
 * the folder's files at request time, the files are served as images under the image base URL, and
 * each kind (suit, emoji, background, font) is zipped on demand. Plain JDK plus Gson.
 */
package com.callavex.girl.bikini.photo.suit.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A small HTTP server answering the app's content endpoints from a folder. */
public class ContentServer {

    /** Path of the images and zips below the base URL; the image base URL ends with it. */
    public static final String IMAGE_ROOT = "Suit_App/GirlBikiniPhotoSuit/";
    /** The key of the app list, exactly as model/AppJsonResponse reads it. */
    public static final String APP_LIST_KEY = "Sexy Girl Bikini Photo Suit Back";
    /** The four kinds, each a folder of the content folder and a zip. */
    public static final String[] KINDS = {"suit", "emoji", "background", "font"};
    private static final String API = "/" + IMAGE_ROOT + "api/";
    /** Shorter names first, so "2.png" comes before "10.png". */
    private static final Comparator<File> ORDER =
            Comparator.comparingInt((File f) -> f.getName().length()).thenComparing(File::getName);

    private final File folder;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /** A server for the given content folder; nothing is read until a request comes. */
    public ContentServer(File folder) {
        this.folder = folder.getAbsoluteFile();
    }

    /** Starts on 127.0.0.1 at the port (0 = any free one) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Starts on any free port and returns it. */
    public int start() throws IOException {
        return start(0);
    }

    /** "http://127.0.0.1:PORT/", the value for AppConstants.BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The image base URL that GetAppUrl hands out; base + "suit/small/1.png" fetches that image. */
    public String imageBaseUrl() {
        return baseUrl() + IMAGE_ROOT;
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every request path so far (without query), in arrival order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** How many requests came for a path such as "/Suit_App/GirlBikiniPhotoSuit/suit/suit.zip". */
    public int requestCount(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        return (int) requests.stream().filter(p::equals).count();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes();
        }
        try {
            if (path.equals("/App_Url/GetAppUrl.php")) {
                sendJson(ex, map("ResponseCode", "1", "GetAppUrl", map("app_url", imageBaseUrl())));
            } else if (path.equals("/playstore/json_file_my_app.php")) {
                sendJson(ex, map(APP_LIST_KEY, apps()));
            } else if (path.equals(API + "CheckUpdatedRecords.php")) {
                Map<String, Object> records = new LinkedHashMap<>();
                for (String kind : KINDS) {
                    records.put(kind, record(kind));
                }
                sendJson(ex, map("ResponseCode", "1", "ResponseMsg", "ok", "CheckUpdatedRecords", records));
            } else if (path.equals(API + "GetSuit.php")) {
                sendJson(ex, map("ResponseCode", "1", "ResponseMsg", "ok", "GetSuit", sizes("suit")));
            } else if (path.equals(API + "GetBackGround.php")) {
                sendJson(ex, map("ResponseCode", "1", "ResponseMsg", "ok", "GetBackGround", sizes("background")));
            } else if (path.equals(API + "GetEmoji.php")) {
                sendJson(ex, map("ResponseCode", "1", "GetEmoji", pngs("emoji")));
            } else if (path.startsWith("/" + IMAGE_ROOT)) {
                sendFile(ex, path.substring(IMAGE_ROOT.length() + 1));
            } else {
                sendText(ex, 404, "not found");
            }
        } catch (Exception e) {
            sendText(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** apps.json with each relative "app_image" made absolute under the image base URL. */
    private JsonArray apps() throws IOException {
        File file = new File(folder, "apps.json");
        if (!file.isFile()) {
            return new JsonArray();
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JsonArray apps = gson.fromJson(text, JsonArray.class);
        for (JsonElement app : apps) {
            JsonObject o = app.getAsJsonObject();
            JsonElement image = o.get("app_image");
            if (image != null && !image.getAsString().isEmpty() && !image.getAsString().contains("://")) {
                o.addProperty("app_image", imageBaseUrl() + image.getAsString());
            }
        }
        return apps;
    }

    /** SHA-1 (hex) of "path size lastModified" of every file under the kind; "" if it has none. */
    private String record(String kind) throws Exception {
        List<File> files = new ArrayList<>();
        walk(new File(folder, kind), files);
        files.removeIf(File::isDirectory);
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        for (File f : files) {
            String line = relative(f) + " " + f.length() + " " + f.lastModified() + "\n";
            sha.update(line.getBytes(StandardCharsets.UTF_8));
        }
        return files.isEmpty() ? "" : String.format("%040x", new BigInteger(1, sha.digest()));
    }

    private Map<String, Object> sizes(String kind) {
        return map("small", pngs(kind + "/small"), "large", pngs(kind + "/large"));
    }

    /** The PNG files of one folder as names relative to the image base, e.g. "suit/small/1.png". */
    private List<String> pngs(String dir) {
        File[] files = new File(folder, dir).listFiles(f -> f.isFile() && f.getName().endsWith(".png"));
        List<String> names = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, ORDER);
            for (File f : files) {
                names.add(dir + "/" + f.getName());
            }
        }
        return names;
    }

    /** A file under the folder, or "<kind>/<kind>.zip" made from the kind's folder. */
    private void sendFile(HttpExchange ex, String name) throws IOException {
        for (String kind : KINDS) {
            if (name.equals(kind + "/" + kind + ".zip")) {
                send(ex, 200, "application/zip", zip(kind));
                return;
            }
        }
        File file = new File(folder, name).getCanonicalFile();
        if (!file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            sendText(ex, 403, "forbidden");
        } else if (!file.isFile()) {
            sendText(ex, 404, "not found");
        } else {
            send(ex, 200, contentType(name), Files.readAllBytes(file.toPath()));
        }
    }

    /** Entries under "<kind>/": the kind's folder, then the files; sub-folders get no entry of their own. */
    private byte[] zip(String kind) throws IOException {
        List<File> files = new ArrayList<>();
        walk(new File(folder, kind), files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : files) {
                if (f.isDirectory() && f != files.get(0)) {
                    continue;
                }
                ZipEntry entry = new ZipEntry(relative(f) + (f.isDirectory() ? "/" : ""));
                entry.setTime(f.lastModified());
                zip.putNextEntry(entry);
                if (f.isFile()) {
                    zip.write(Files.readAllBytes(f.toPath()));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Depth first, sorted: a folder, then its contents. */
    private static void walk(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        out.add(dir);
        Arrays.sort(children, ORDER);
        for (File child : children) {
            if (child.isDirectory()) {
                walk(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private String relative(File f) {
        return folder.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".ttf") ? "font/ttf"
                : n.endsWith(".json") ? "application/json" : "application/octet-stream";
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An insertion-ordered map from key, value pairs. */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** Usage: ContentServer folder [port]. Prints the base URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ContentServer <content folder> [port]");
            System.exit(2);
        }
        ContentServer server = new ContentServer(new File(args[0]));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }
}
