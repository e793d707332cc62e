// Stand-in for Mojang's profile and skin web service: answers "/mojang/users/profiles/minecraft/<name>" and "/mojang/session/minecraft/profile/<id>" for the made-up accounts in localweb/mojang-profiles.json.
package localweb;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Known accounts answer with 200 and Mojang's JSON shapes; unknown ones with 204 (profiles) or
 * 404 (sessions).
 */
public final class MojangService {
    private static final String JSON = "application/json";

    private record Account(String name, String id, String value, String signature) {
    }

    private MojangService() {
    }

    public static void register(HttpServer server) {
        List<Account> accounts = load();
        server.createContext("/mojang/users/profiles/minecraft/", exchange -> {
            String name = lastSegment(exchange);
            Account account = find(accounts, it -> it.name().equalsIgnoreCase(name));
            if (account == null) {
                LocalWeb.send(exchange, 204, JSON, null);
                return;
            }
            JsonObject profile = new JsonObject();
            profile.addProperty("id", account.id());
            profile.addProperty("name", account.name());
            LocalWeb.send(exchange, 200, JSON, profile.toString());
        });
        server.createContext("/mojang/session/minecraft/profile/", exchange -> {
            String id = lastSegment(exchange);
            Account account = find(accounts, it -> it.id().equalsIgnoreCase(id));
            if (account == null) {
                LocalWeb.send(exchange, 404, JSON, null);
                return;
            }
            JsonObject textures = new JsonObject();
            textures.addProperty("name", "textures");
            textures.addProperty("value", account.value());
            // The signature is always sent, unlike Mojang's session server, which adds it only
            // when the query asks for unsigned=false.
            textures.addProperty("signature", account.signature());
            JsonArray properties = new JsonArray();
            properties.add(textures);
            JsonObject profile = new JsonObject();
            profile.addProperty("id", account.id());
            profile.addProperty("name", account.name());
            profile.add("properties", properties);
            LocalWeb.send(exchange, 200, JSON, profile.toString());
        });
    }

    private static List<Account> load() {
        try (Reader reader = new InputStreamReader(MojangService.class.getResourceAsStream("/localweb/mojang-profiles.json"), StandardCharsets.UTF_8)) {
            return Arrays.asList(new Gson().fromJson(reader, Account[].class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Account find(List<Account> accounts, Predicate<Account> filter) {
        return accounts.stream().filter(filter).findFirst().orElse(null);
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
