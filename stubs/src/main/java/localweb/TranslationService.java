// Stand-in for the translation server the message service talks to (a translation platform on the
// network): GET /translate/LANG answers the stored texts of that language as a JSON object
// key -> text; POST /translate/LANG with such an object adds to them (the plug-in uploads its RU
// source texts this way, and translations are put in the same way). Kept in
// translation-server.json in the working folder.
package localweb;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class TranslationService {
    private static final Path FILE = Path.of("translation-server.json");
    private static final String JSON = "application/json; charset=utf-8";
    private static final Gson gson = new Gson();
    private static final Type TEXTS = new TypeToken<Map<String, String>>() {}.getType();
    private static final Type LANGUAGES = new TypeToken<TreeMap<String, TreeMap<String, String>>>() {}.getType();
    private static TreeMap<String, TreeMap<String, String>> languages;

    private TranslationService() {
    }

    public static void register(HttpServer server) {
        server.createContext("/translate/", TranslationService::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (languages == null) {
                languages = Files.exists(FILE) ? gson.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), LANGUAGES) : new TreeMap<>();
            }
            String lang = exchange.getRequestURI().getPath().substring("/translate/".length());
            if (lang.isEmpty() || lang.contains("/")) {
                LocalWeb.send(exchange, 404, JSON, "{}");
                return;
            }
            switch (exchange.getRequestMethod()) {
                case "GET":
                    LocalWeb.send(exchange, 200, JSON, gson.toJson(languages.getOrDefault(lang, new TreeMap<>())));
                    break;
                case "POST":
                    Map<String, String> texts;
                    try {
                        texts = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), TEXTS);
                    } catch (JsonParseException e) {
                        LocalWeb.send(exchange, 400, JSON, "{\"error\":\"not a JSON object of texts\"}");
                        return;
                    }
                    if (texts != null) {
                        languages.computeIfAbsent(lang, key -> new TreeMap<>()).putAll(texts);
                        Files.writeString(FILE, gson.toJson(languages), StandardCharsets.UTF_8);
                    }
                    LocalWeb.send(exchange, 200, JSON, "{\"stored\":" + (texts == null ? 0 : texts.size()) + "}");
                    break;
                default:
                    LocalWeb.send(exchange, 405, JSON, "{}");
            }
        }
    }
}
