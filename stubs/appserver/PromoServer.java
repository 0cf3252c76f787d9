/*
 * Stands in for the promo app server that splashexit.util.AppConfig.appBaseUrl, appBaseUrl2 and
 * imageBaseUrl point at: a small HTTP server on 127.0.0.1 that answers the paths AppNetworkLoader
 * and CategoryLoader call with the JSON their parsers read, built from stubs/appserver/apps.json,
 * and serves the icons and banners that JSON names as solid-colour PNGs.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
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

import javax.imageio.ImageIO;

import brasalia.videocollage.splashexit.util.AppConfig;

public class PromoServer {

    private static final String SERVICE = "/app/service";
    private static final String APP = "/app/app";
    private static final String IMAGES = "/app/images/";

    private final HttpServer server;
    private final JSONObject data;

    private PromoServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    public static PromoServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File("stubs/appserver/apps.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PromoServer promo = new PromoServer(server, data);
        server.createContext("/", promo::handle);
        server.start();
        return promo;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void pointAppConfig() {
        AppConfig.appBaseUrl = baseUrl() + SERVICE;
        AppConfig.appBaseUrl2 = baseUrl() + APP;
        AppConfig.imageBaseUrl = baseUrl() + IMAGES;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String json = "application/json; charset=utf-8";
        try {
            if (path.matches(IMAGES + "(icon|banner)_[0-9A-Fa-f]{6}\\.png")) {
                send(exchange, 200, "image/png", png(path.substring(IMAGES.length(), path.length() - 4)));
            } else if (path.equals(data.getString("privacy_link"))) {
                send(exchange, 200, "text/html; charset=utf-8", data.getString("privacy_html").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(SERVICE + AppConfig.splashLinkPath + "/" + AppConfig.appId)) {
                send(exchange, 200, json, apps("splash", null));
            } else if (path.equals(SERVICE + AppConfig.exitLinkPath + "/" + AppConfig.appId)) {
                send(exchange, 200, json, apps("exit", null));
            } else if (path.equals(APP + AppConfig.featureCategoryPath)) {
                send(exchange, 200, json, apps("feature", null));
            } else if (path.equals(APP + AppConfig.topCategoryPath)) {
                send(exchange, 200, json, apps("top", null));
            } else if (path.equals(APP + AppConfig.newLaunchesPath)) {
                send(exchange, 200, json, apps("new", null));
            } else if (path.equals(APP + AppConfig.serverCategoryPath)) {
                send(exchange, 200, json, categories());
            } else if (path.equals(SERVICE + AppConfig.serverCategoryAppDataPath.replace("?", ""))) {
                send(exchange, 200, json, apps(null, formParam(exchange.getRequestBody(), "category_type")));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The apps tagged with list (splash, exit, feature, top, new) or of the given category, with
     * every field any of the parsers reads.
     */
    private byte[] apps(String list, String category) throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if ((list != null && !(" " + app.getString("lists") + " ").contains(" " + list + " "))
                    || (list == null && !app.getString("category").equals(category))) {
                continue;
            }
            items.put(new JSONObject()
                    .put("application_name", app.getString("name"))
                    .put("application_link", "market://details?id=" + app.getString("package"))
                    .put("package_name", app.getString("package"))
                    .put("icon_link", imageUrl("icon", app))
                    .put("banner", imageUrl("banner", app)));
        }
        return reply(items);
    }

    private byte[] categories() throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            items.put(new JSONObject()
                    .put("server_category_name", category.getString("name"))
                    .put("server_category_banner", imageUrl("banner", category)));
        }
        return reply(items);
    }

    /** The status is false when there is nothing to list. */
    private byte[] reply(JSONArray items) throws JSONException {
        return new JSONObject()
                .put("status", items.length() > 0)
                .put("privacy_link", baseUrl() + data.getString("privacy_link"))
                .put("ac_link", data.getString("ac_link"))
                .put("data", items)
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Image names carry their kind and colour, e.g. icon_E53935.png.
     */
    private String imageUrl(String kind, JSONObject item) throws JSONException {
        return baseUrl() + IMAGES + kind + "_" + item.getString("color") + ".png";
    }

    private static byte[] png(String name) throws IOException {
        boolean icon = name.startsWith("icon_");
        BufferedImage image = new BufferedImage(icon ? 96 : 320, icon ? 96 : 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Integer.parseInt(name.substring(name.indexOf('_') + 1), 16)));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String formParam(InputStream body, String key) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = body.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        for (String pair : new String(out.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], "UTF-8").equals(key)) {
                return URLDecoder.decode(parts[1], "UTF-8");
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
