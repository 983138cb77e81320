// A stand-in for the catalogue server at catalog.example (the real one cannot be had). It serves
// /api/v6/* from stubs/catalog/data/catalog.json and is reached as an HTTP proxy: the app's OkHttp
// honours -Dhttp.proxyHost / -Dhttp.proxyPort, so "http://catalog.example/..." arrives here.
// It also serves the media files (/media/N.mp3) and images (/media/img/*.png) the data names.
package stubs.catalog;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Loads the catalogue JSON once, before the server starts, and enriches it in memory. Each singer,
 * album, category and production gets an image link under /media/img. Each song gets its album's
 * name and image, the image of its first listed singer, its category name and a /media/N.mp3 link.
 * API requests read and change these objects under the server's own lock, which also guards the
 * view and download counts and the posted suggestions. None of these changes is written back to
 * the file, so they last only while the process runs.
 */
public final class CatalogServer {
    public static final int PAGE_SIZE = 10;
    private static final String HOST = "http://catalog.example";
    /** Items per page; a test may lower it so that the few items of the data fill several pages. */
    public volatile int pageSize = PAGE_SIZE;

    private final HttpServer server;
    private final JsonObject data;
    private final List<Map<String, String>> suggestions = new ArrayList<>();

    private CatalogServer(int port) throws IOException {
        data = load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v6/", this::api);
        server.createContext("/media/", this::media);
        server.start();
    }

    /** Starts on a free port of 127.0.0.1 and makes it this JVM's HTTP proxy. */
    public static CatalogServer startAsProxy() throws IOException {
        CatalogServer s = new CatalogServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized int views(String id) {
        return num(song(id), "views");
    }

    public synchronized int downloads(String id) {
        return num(song(id), "downloads");
    }

    /** The suggestions posted so far, each as its form fields. */
    public synchronized List<Map<String, String>> suggestions() {
        return new ArrayList<>(suggestions);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new CatalogServer(port);
        System.out.println("Catalogue stand-in on 127.0.0.1:" + port
                + "; use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }

    private static JsonObject load() throws IOException {
        InputStream in = CatalogServer.class.getResourceAsStream("/catalog.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/catalog/data/catalog.json"));
        JsonObject d;
        try (InputStreamReader r = new InputStreamReader(in, UTF_8)) {
            d = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (String kind : new String[]{"singers", "albums", "categories", "productions"}) {
            for (JsonElement e : d.getAsJsonArray(kind)) {
                String id = e.getAsJsonObject().get("id").getAsString();
                e.getAsJsonObject().addProperty("image", HOST + "/media/img/" + kind + "-" + id + ".png");
            }
        }
        for (JsonElement e : d.getAsJsonArray("songs")) {
            JsonObject s = e.getAsJsonObject();
            String id = s.get("id").getAsString();
            JsonObject album = find(d, "albums", "id", s.get("album_id").getAsString());
            JsonObject singer = find(d, "singers", "name", s.get("singer").getAsString().split(" & ")[0]);
            s.addProperty("album", album.get("name").getAsString());
            for (String key : new String[]{"album_image", "image", "thumbnail"}) s.add(key, album.get("image"));
            s.addProperty("singer_image", singer.get("image").getAsString());
            s.addProperty("category_name", find(d, "categories", "id", s.get("category_id").getAsString()).get("name").getAsString());
            s.addProperty("url", HOST + "/media/" + id + ".mp3");
        }
        return d;
    }

    private static JsonObject find(JsonObject d, String kind, String key, String value) {
        for (JsonElement e : d.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject song(String id) {
        return find(data, "songs", "id", id);
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/v6".length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            synchronized (this) {
                switch (path) {
                    case "/music": send(ex, 200, page(songs(q), q)); return;
                    case "/album": send(ex, 200, page(filter("albums", q, "production_id"), q)); return;
                    case "/singer": send(ex, 200, page(filter("singers", q, null), q)); return;
                    case "/category": send(ex, 200, page(filter("categories", q, null), q)); return;
                    case "/production": send(ex, 200, page(filter("productions", q, null), q)); return;
                    case "/music/view": count(ex, q.get("id"), "views"); return;
                    case "/music/download": count(ex, q.get("id"), "downloads"); return;
                    case "/music/suggestion":
                        if ("POST".equals(ex.getRequestMethod())) {
                            suggestions.add(form(ex));
                            send(ex, 200, "{\"id\":" + suggestions.size() + "}");
                            return;
                        }
                }
            }
            send(ex, 404, "{\"error\":\"not found\"}");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":\"server error\"}");
        }
    }

    // search (title), sort ("view" most viewed first, "couple_singer" duets, else newest first),
    // album (id), singer (name, a part of a duet, or a duet's whole name), category (name)
    private List<JsonObject> songs(Map<String, String> q) {
        String search = q.get("search"), sort = q.getOrDefault("sort", ""), album = q.get("album");
        String singer = q.get("singer"), category = q.get("category");
        List<JsonObject> out = objects("songs").stream()
                .filter(s -> search == null || lower(s, "title").contains(search.toLowerCase(Locale.ROOT)))
                .filter(s -> album == null || s.get("album_id").getAsString().equals(album))
                .filter(s -> singer == null || s.get("singer").getAsString().equalsIgnoreCase(singer)
                        || Arrays.stream(s.get("singer").getAsString().split(" & "))
                        .anyMatch(n -> n.equalsIgnoreCase(singer)))
                .filter(s -> category == null || s.get("category_name").getAsString().equals(category))
                .filter(s -> !"couple_singer".equals(sort) || s.has("couple"))
                .collect(Collectors.toList());
        out.sort(Comparator.comparingInt(s -> -num(s, "view".equals(sort) ? "views" : "id")));
        return out;
    }

    private List<JsonObject> filter(String kind, Map<String, String> q, String idKey) {
        String search = q.get("search"), id = idKey == null ? null : q.get(idKey);
        return objects(kind).stream()
                .filter(o -> search == null || lower(o, "name").contains(search.toLowerCase(Locale.ROOT)))
                .filter(o -> id == null || o.get(idKey).getAsString().equals(id))
                .collect(Collectors.toList());
    }

    private String page(List<JsonObject> items, Map<String, String> q) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        } catch (NumberFormatException ignored) {
        }
        int size = pageSize, from = Math.min(items.size(), (page - 1) * size);
        JsonArray arr = new JsonArray();
        items.subList(from, Math.min(items.size(), from + size)).forEach(arr::add);
        return "{\"data\":" + arr + "}";
    }

    private void count(HttpExchange ex, String id, String key) throws IOException {
        JsonObject s = id == null ? null : song(id);
        if (s == null) {
            send(ex, 404, "{\"error\":\"no such song\"}");
            return;
        }
        s.addProperty(key, String.valueOf(num(s, key) + 1));
        send(ex, 200, "{\"data\":\"ok\"}");
    }

    private List<JsonObject> objects(String kind) {
        List<JsonObject> out = new ArrayList<>();
        data.getAsJsonArray(kind).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static String lower(JsonObject o, String key) {
        return o.get(key).getAsString().toLowerCase(Locale.ROOT);
    }

    private static int num(JsonObject o, String key) {
        return Integer.parseInt(o.get(key).getAsString());
    }

    // Query values, decoded; empty and "null" values count as absent
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String v = URLDecoder.decode(pair.substring(eq + 1), UTF_8).trim();
            if (!v.isEmpty() && !v.equals("null")) q.put(pair.substring(0, eq), v);
        }
        return q;
    }

    // A url-encoded form body (FormBody) as its fields
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) f.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        return f;
    }

    // /media/N.mp3: a few silent MPEG frames; /media/img/*.png: a small solid-colour image
    private void media(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String type;
        if (path.startsWith("/media/img/") && path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
            ImageIO.write(img, "png", out);
            type = "image/png";
        } else if (path.matches("/media/\\d+\\.mp3") && song(path.substring(7, path.length() - 4)) != null) {
            byte[] frame = new byte[104]; // MPEG-1 layer III, 32 kbit/s, 44.1 kHz, silent
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x10;
            for (int i = 0; i < 4; i++) out.write(frame);
            type = "audio/mpeg";
        } else {
            send(ex, 404, "{\"error\":\"not found\"}");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream os = ex.getResponseBody()) {
            out.writeTo(os);
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
