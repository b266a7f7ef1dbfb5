// Stands in for the app's server (https://api.example/api/v1|v3|v4/, not reachable): serves the four
// endpoints of com.example.retrofit.APIClient from the files in stubs/server/data, and the sound,
// image and bundle files their JSON points to, with URLs built from its own address. Bundles are
// sent Blowfish-encrypted under the key MyApplication.getAppKey derives from the signing certificate
// (the key text: Base64.DEFAULT of the certificate's SHA-1, set as ApiServer.key or the second
// argument; the trailing newline Base64.DEFAULT writes is added when missing).
// Run: java -cp <classes>:<gson.jar> server.ApiServer [port] [key]; in a test: APIClient.baseUrl = ApiServer.start(0).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ApiServer {
    /** Themes per category and page, and sounds per category in getallsounds (a phone screen of rows). */
    static final int THEME_PAGE = 4;
    static final int SOUND_PAGE = 8;

    static final File data = new File("stubs/server/data");
    public static String key;
    static String base;

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the API base URL for APIClient.baseUrl. */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base + "api/";
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            key = args[1];
        }
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        try {
            switch (path) {
                case "/api/v4/getallthemes":
                    send(exchange, themes(query));
                    break;
                case "/api/v3/getallsounds":
                    send(exchange, sounds(query, null));
                    break;
                case "/api/v3/getcategorysounds":
                    send(exchange, sounds(query, query.get("Sound_Category_Id")));
                    break;
                case "/api/v1/GetMoreApps":
                    send(exchange, moreApps(query));
                    break;
                default:
                    if (path.startsWith("/files/sounds/") || path.startsWith("/files/images/")) {
                        send(exchange, 200, Files.readAllBytes(new File(data, path.substring(7)).toPath()), null);
                    } else if (path.startsWith("/files/bundles/")) {
                        send(exchange, 200, encrypt(Files.readAllBytes(new File(data, path.substring(7)).toPath())), null);
                    } else {
                        send(exchange, 404, new byte[0], null);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, e instanceof java.nio.file.NoSuchFileException ? 404 : 500, new byte[0], null);
        }
    }

    /** getallthemes: every category's page, or with category_id that category's page only. */
    static JsonObject themes(Map<String, String> query) throws IOException {
        JsonObject source = read("themes.json", query);
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        String categoryId = query.get("category_id");
        JsonObject out = new JsonObject();
        out.addProperty("category_path", base + "files/images/");
        out.addProperty("bundle_path", base + "files/bundles/");
        out.addProperty("thumb_big_path", base + "files/images/");
        out.addProperty("thumb_small_path", base + "files/images/");
        out.addProperty("sound_path", base + "files/sounds/");
        JsonArray newThemes = new JsonArray();
        JsonArray categories = new JsonArray();
        for (JsonElement element : source.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonArray themes = category.getAsJsonArray("themes");
            for (JsonElement theme : themes) {
                theme.getAsJsonObject().addProperty("sound_size", new File(data, "sounds/" + theme.getAsJsonObject().get("SoundFile").getAsString()).length());
                if (categoryId == null && source.getAsJsonArray("newTheme").contains(theme.getAsJsonObject().get("Id"))) {
                    newThemes.add(theme);
                }
            }
            if (categoryId == null || categoryId.equals(category.get("Id").getAsString())) {
                JsonObject row = new JsonObject();
                row.add("Id", category.get("Id"));
                row.add("Cat_Name", category.get("Cat_Name"));
                row.addProperty("themes_total_count", themes.size());
                row.add("themes", slice(themes, page * THEME_PAGE, THEME_PAGE));
                categories.add(row);
            }
        }
        out.add("newTheme", newThemes);
        out.add("data", categories);
        return out;
    }

    /** getallsounds (categoryId null): each category with its first sounds; getcategorysounds: the rest of one. */
    static JsonObject sounds(Map<String, String> query, String categoryId) throws IOException {
        JsonObject source = read("sounds.json", query);
        JsonObject out = new JsonObject();
        JsonArray categories = new JsonArray();
        JsonArray rest = new JsonArray();
        for (JsonElement element : source.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonArray sounds = category.getAsJsonArray("sounds");
            for (JsonElement sound : sounds) {
                sound.getAsJsonObject().addProperty("Sound_Size", String.valueOf(new File(data, "sounds/" + sound.getAsJsonObject().get("Sound_full_url").getAsString()).length()));
            }
            if (categoryId == null) {
                JsonObject row = new JsonObject();
                row.add("Sound_Category_Id", category.get("Sound_Category_Id"));
                row.add("Category_Name", category.get("Category_Name"));
                row.addProperty("sound_total_count", sounds.size());
                row.add("sounds", slice(sounds, 0, SOUND_PAGE));
                categories.add(row);
            } else if (categoryId.equals(category.get("Sound_Category_Id").getAsString())) {
                rest = slice(sounds, SOUND_PAGE, sounds.size());
            }
        }
        if (categoryId == null) {
            out.addProperty("sound_path", base + "files/sounds/");
        } else {
            JsonObject row = new JsonObject();
            row.add("themes", rest);
            categories.add(row);
        }
        out.add("data", categories);
        return out;
    }

    static JsonObject moreApps(Map<String, String> query) throws IOException {
        JsonObject source = read("moreapps.json", query);
        JsonObject out = new JsonObject();
        out.addProperty("getmore_image_path", base + "files/images/");
        out.add("data", source.getAsJsonArray("data"));
        return out;
    }

    /** A data file; for another Application_Id its lists are empty. */
    static JsonObject read(String file, Map<String, String> query) throws IOException {
        try (FileReader reader = new FileReader(new File(data, file), StandardCharsets.UTF_8)) {
            JsonObject source = JsonParser.parseReader(reader).getAsJsonObject();
            if (!source.get("Application_Id").getAsString().equals(query.get("Application_Id"))) {
                source.add("categories", new JsonArray());
                source.add("data", new JsonArray());
            }
            return source;
        }
    }

    static JsonArray slice(JsonArray array, int from, int count) {
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(array.size(), from + count); i++) {
            out.add(array.get(i));
        }
        return out;
    }

    static byte[] encrypt(byte[] plain) throws Exception {
        String text = key.endsWith("\n") ? key : key + "\n";
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(text.getBytes(StandardCharsets.UTF_8), "Blowfish"));
        return cipher.doFinal(plain);
    }

    static void send(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
