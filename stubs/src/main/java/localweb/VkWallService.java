// Stand-in for VK's wall API (the news service reads a group's posts): GET /vk/method/wall.get?domain=D&count=N&access_token=T
// answers {"response":{"count":..,"items":[{"id","owner_id","text"},..]}} with the first N posts of group D, kept in
// vk-wall.json of the working folder (an object: group domain -> list of posts). No token answers VK's error shape.
package localweb;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers wall.get from the posts in vk-wall.json; unlike VK, it ignores offset, filter and v, and
 * it does not cap count at 100.
 */
public final class VkWallService {
    private static final Path FILE = Path.of("vk-wall.json");
    private static final String JSON = "application/json; charset=utf-8";

    private VkWallService() {
    }

    public static void register(HttpServer server) {
        server.createContext("/vk/method/wall.get", VkWallService::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> query = LocalWeb.fields(exchange.getRequestURI().getRawQuery());
            JsonObject answer = new JsonObject();
            if (query.getOrDefault("access_token", "").isEmpty()) {
                JsonObject error = new JsonObject();
                error.addProperty("error_code", 5);
                error.addProperty("error_msg", "User authorization failed: no access_token passed.");
                answer.add("error", error);
                LocalWeb.send(exchange, 200, JSON, answer.toString());
                return;
            }
            JsonArray posts = new JsonArray();
            if (Files.exists(FILE)) {
                JsonObject groups = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
                if (groups.has(query.get("domain"))) posts = groups.getAsJsonArray(query.get("domain"));
            }
            int count = Integer.parseInt(query.getOrDefault("count", "20"));
            JsonArray items = new JsonArray();
            for (int i = 0; i < posts.size() && i < count; i++) {
                items.add(posts.get(i));
            }
            JsonObject response = new JsonObject();
            response.addProperty("count", posts.size());
            response.add("items", items);
            answer.add("response", response);
            LocalWeb.send(exchange, 200, JSON, answer.toString());
        }
    }
}
