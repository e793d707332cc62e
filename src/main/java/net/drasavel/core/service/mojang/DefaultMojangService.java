/*
 * Looks up Minecraft accounts over HTTP through one shared client. getUuid makes one profile
 * request by name, while getSkin makes that request and then a session request by the returned id
 * to find the signed textures. request maps the HTTP status to null for a missing account, to a
 * checked exception for rate limiting and to unchecked exceptions for other failures.
 */
package net.drasavel.core.service.mojang;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.logging.Logger;

import net.drasavel.core.api.MojangService;
import net.drasavel.core.api.PlayerNotFoundSkinException;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.api.Skin;
import net.drasavel.core.api.TooManyRequestSkinException;

import org.springframework.stereotype.Service;

/**
 * Mojang's web service under the base address of the base.yml setting "mojang-url":
 * "/users/profiles/minecraft/&lt;name&gt;" gives the account's id, and
 * "/session/minecraft/profile/&lt;id&gt;?unsigned=false" its signed "textures" property. 204 or
 * 404 means no such account, 429 too many requests.
 */
@Service
public class DefaultMojangService implements MojangService {

    private static final Logger log = Logger.getLogger(DefaultMojangService.class.getName());

    /**
     * Connecting times out after 5 seconds; each request also limits itself to 10 seconds.
     */
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    @Override
    public UUID getUuid(String name) {
        try {
            JsonObject profile = getProfile(name);
            // A missing account gives null.
            return profile == null ? null : toUuid(profile.get("id").getAsString());
        } catch (Exception e) {
            log.warning("Не удалось узнать UUID аккаунта " + name + " у Mojang: " + e);
            return null;
        }
    }

    @Override
    public Skin getSkin(String name) throws PlayerNotFoundSkinException, TooManyRequestSkinException {
        // A 429 on either request propagates as TooManyRequestSkinException; a missing account on
        // either becomes PlayerNotFoundSkinException.
        JsonObject profile = getProfile(name);
        if (profile == null) throw new PlayerNotFoundSkinException(name);
        JsonObject session = request("/session/minecraft/profile/" + profile.get("id").getAsString() + "?unsigned=false");
        if (session == null) throw new PlayerNotFoundSkinException(name);
        for (JsonElement element : session.getAsJsonArray("properties")) {
            JsonObject property = element.getAsJsonObject();
            if (property.get("name").getAsString().equals("textures")) {
                // The name comes from the session answer, so it is the account's stored spelling
                // rather than the name asked for.
                return new Skin(session.get("name").getAsString(), property.get("value").getAsString(), property.get("signature").getAsString());
            }
        }
        // Reached when the session lists no "textures" property.
        throw new PlayerNotFoundSkinException(name);
    }

    private JsonObject getProfile(String name) throws TooManyRequestSkinException {
        // The name is URL-encoded, so characters such as spaces or slashes cannot change the path.
        return request("/users/profiles/minecraft/" + URLEncoder.encode(name, StandardCharsets.UTF_8));
    }

    /**
     * The JSON answer, or null when the account does not exist.
     */
    private JsonObject request(String path) throws TooManyRequestSkinException {
        // The configured base address, or the given local address when the setting is absent.
        String url = ServerUtils.getBaseConfig().getOrSet("mojang-url", "http://127.0.0.1:8765/mojang") + path;
        HttpResponse<String> response;
        try {
            response = client.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            // Network failures are unchecked, so only the rate-limit exception is declared.
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // The interrupt flag is restored before failing.
            throw new IllegalStateException(e);
        }
        int status = response.statusCode();
        if (status == 429) throw new TooManyRequestSkinException();
        // 204 and 404 both mean no such account. Any other status except 200 throws, as 429
        // already did.
        if (status == 204 || status == 404) return null;
        if (status != 200) throw new IllegalStateException("Mojang ответил " + status + " на " + url);
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    /** From Mojang's 32 hex digits without dashes. */
    private static UUID toUuid(String id) {
        // The first 16 hex digits form the high half and the last 16 the low half. The unsigned
        // parse accepts values such as "ffff…" that exceed Long.MAX_VALUE, where a signed parse
        // would throw.
        return new UUID(Long.parseUnsignedLong(id.substring(0, 16), 16), Long.parseUnsignedLong(id.substring(16), 16));
    }
}
