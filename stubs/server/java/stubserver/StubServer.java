// Stand-in for the app's servers (wallpapers API, ringtones API, help pages, promotion API, ad host): one small HTTP/HTTPS server on this machine that builds its answers from stubs/content.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Hosts are routed by the Host header; runs point the app's host names at 127.0.0.1 with
 * -Djdk.net.hosts.file=stubs/hosts, and trust target/stub-server.p12 for the https help host.
 * Every request is logged as "METHOD host path body" in a list kept in the system properties, so
 * that every class loader of the JVM (Robolectric's included) sees the same log and server.
 */
public final class StubServer {

    static final String KEY = "stubserver.log";
    static final String[] WALLPAPER_CATEGORIES = {"abstract", "animals", "cartoon", "holidays", "nature",
            "sci-fi", "sports", "minimal", "cities", "3d"};

    final File content;
    /** Promotion API state: runs and first day per device, the rest as told. */
    final Map<String, long[]> history = new java.util.HashMap<>();

    StubServer(File content) {
        this.content = content;
    }

    /** Starts the server once per JVM; returns its request log. */
    @SuppressWarnings("unchecked")
    public static synchronized List<String> start() throws Exception {
        Object log = System.getProperties().get(KEY);
        if (log != null) {
            return (List<String>) log;
        }
        File base = new File(System.getProperty("stubserver.base", "."));
        StubServer server = new StubServer(new File(base, "stubs/content"));
        List<String> requests = new CopyOnWriteArrayList<>();
        // Binds where the hosts file points the app's host names (127.0.0.1 in stubs/hosts).
        InetAddress address = InetAddress.getByName("wallpapers-api.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", exchange -> server.handle(exchange, requests));
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(base, "target/stub-server.p12"))));
        https.createContext("/", exchange -> server.handle(exchange, requests));
        https.start();
        System.getProperties().put(KEY, requests);
        return requests;
    }

    /** The https key for docs.example, made by keytool in the build (pom.xml); the run trusts the same file. */
    static SSLContext sslContext(File store) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    void handle(HttpExchange exchange, List<String> requests) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + host + " " + path + " " + body);
        try {
            switch (host) {
                case "wallpapers-api.example":
                    if (path.equals("/api/lists/wallpapers")) {
                        send(exchange, 200, "application/json", wallpapers(host).toString().getBytes(StandardCharsets.UTF_8));
                    } else {
                        sendFile(exchange, new File(content, "wallpapers" + path.replaceFirst("^/files", "")));
                    }
                    return;
                case "ringtones-api.example":
                    if (path.equals("/android")) {
                        send(exchange, 200, "application/json", ringtones(host).toString().getBytes(StandardCharsets.UTF_8));
                    } else {
                        sendFile(exchange, new File(content, "ringtones" + path.replaceFirst("^/files", "")));
                    }
                    return;
                case "docs.example":
                    sendFile(exchange, new File(content, "help/" + new File(path).getName()));
                    return;
                case "ads.example":
                    sendFile(exchange, new File(content, "ads" + path));
                    return;
                case "api.promo-service.example":
                    if (exchange.getRequestMethod().equals("POST")) {
                        send(exchange, 200, "application/json", promotion(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, "text/plain", new byte[0]); // the tracking URL it hands out
                    }
                    return;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {"categories": {slug: [ids]}, "imagesdata": {"id": {"url": ...}}}: ids count up over the folders. */
    JSONObject wallpapers(String host) throws Exception {
        JSONObject categories = new JSONObject();
        JSONObject images = new JSONObject();
        JSONArray all = new JSONArray();
        int id = 0;
        for (String category : WALLPAPER_CATEGORIES) {
            JSONArray ids = new JSONArray();
            for (File file : files(new File(content, "wallpapers/" + category))) {
                id++;
                ids.put(id);
                all.put(id);
                images.put(String.valueOf(id), new JSONObject().put("url",
                        "http://" + host + "/files/" + category + "/" + file.getName()));
            }
            categories.put(category, ids);
        }
        // Recent: the newest ids first; popular: the first of each category.
        JSONArray recent = new JSONArray();
        for (int i = all.length() - 1; i >= 0 && recent.length() < 6; i--) recent.put(all.get(i));
        JSONArray popular = new JSONArray();
        for (String category : WALLPAPER_CATEGORIES) {
            JSONArray ids = categories.getJSONArray(category);
            if (ids.length() > 0) popular.put(ids.get(0));
        }
        categories.put("recent", recent).put("popular", popular);
        return new JSONObject().put("categories", categories).put("imagesdata", images);
    }

    /** {"categories": {slug: {"ids": [...], "ringtones": [...]}}, "sounds": {"id": {title, category, duration, link}}}. */
    JSONObject ringtones(String host) throws Exception {
        JSONObject categories = new JSONObject();
        JSONObject sounds = new JSONObject();
        List<String> slugs = Files.readAllLines(new File(content, "ringtones/categories.txt").toPath());
        int id = 0;
        JSONArray all = new JSONArray();
        for (String slug : slugs) {
            if (slug.isBlank() || slug.equals("new") || slug.equals("popular")) continue;
            JSONArray ids = new JSONArray();
            for (File file : files(new File(content, "ringtones/" + slug))) {
                id++;
                ids.put(id);
                all.put(id);
                String name = file.getName();
                sounds.put(String.valueOf(id), new JSONObject()
                        .put("title", name.substring(0, name.lastIndexOf('.')).replace('_', ' '))
                        .put("category", slug)
                        .put("duration", wavSeconds(file))
                        .put("link", "http://" + host + "/files/" + slug + "/" + name));
            }
            categories.put(slug, new JSONObject().put("ids", ids).put("ringtones", ids));
        }
        JSONArray recent = new JSONArray();
        for (int i = all.length() - 1; i >= 0 && recent.length() < 4; i--) recent.put(all.get(i));
        categories.put("new", new JSONObject().put("ids", recent).put("ringtones", recent));
        categories.put("popular", new JSONObject().put("ids", all).put("ringtones", all));
        return new JSONObject().put("categories", categories).put("sounds", sounds);
    }

    /** A WAV file's length in whole seconds, from its header (at least 1). */
    static int wavSeconds(File wav) throws IOException {
        byte[] b = Files.readAllBytes(wav.toPath());
        int byteRate = (b[28] & 0xff) | (b[29] & 0xff) << 8 | (b[30] & 0xff) << 16 | (b[31] & 0xff) << 24;
        return Math.max(1, Math.round((b.length - 44) / (float) byteRate));
    }

    /**
     * The promotion API: campaigns and lists come from promo/service.json; runs and days are
     * counted per device from the history calls it gets; impressions, clicks and downloads are
     * kept in the request log.
     */
    synchronized JSONObject promotion(JSONObject request) throws Exception {
        String method = request.getString("method");
        JSONObject answer = new JSONObject().put("error", 0);
        JSONObject service = new JSONObject(new String(Files.readAllBytes(
                new File(content, "promo/service.json").toPath()), StandardCharsets.UTF_8));
        switch (method) {
            case "get_history": {
                String device = request.optString("applicationOpenUDID", request.optString("applicationCode"));
                long[] h = history.computeIfAbsent(device, d -> new long[]{System.currentTimeMillis(), 0});
                h[1]++;
                int days = (int) ((System.currentTimeMillis() - h[0]) / 86_400_000L);
                return answer.put("data", new JSONObject().put("days", days).put("runs", (int) h[1]));
            }
            case "get_service_info":
                return answer.put("installed_list", service.getJSONArray("installed_list"))
                        .put("promotion_list", service.getJSONArray("promotion_list"));
            case "get_data":
                return answer.put("data", service.getJSONArray("data"));
            case "get_adjust_url":
                return answer.put("data", "http://api.promo-service.example/track?campaign="
                        + request.optString("adjustCampaign") + "&key=" + request.optString("promotion_app_sdk_key"));
            case "add_impression":
            case "add_click":
            case "add_download":
                return answer;
            default:
                return new JSONObject().put("error", 1).put("data", "unknown method " + method);
        }
    }

    static List<File> files(File dir) {
        File[] list = dir.listFiles(File::isFile);
        if (list == null) return Collections.emptyList();
        List<File> files = new ArrayList<>(Arrays.asList(list));
        Collections.sort(files);
        return files;
    }

    static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
