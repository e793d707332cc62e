/*
 * Handles entry of stream links. GuiItemStreamingPlatform sets the "stream.read" session metadata
 * to a platform key, and that player's next chat message is intercepted here. The message is
 * checked against the platform's allowed hosts, stored in the streams table and the session's
 * StreamData, and announced on Redis. At startup the class registers the "stream" menu, and it
 * exposes itself through a static instance for GUI items that are not Spring beans.
 */
package net.drasavel.bukkit.service.stream;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.confirm.ConfirmService;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.stream.gui.IndividualGuiMenuStream;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.PlayerLoggerService;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StreamService implements Listener {

    @Autowired
    private GuiService guiService;
    private static StreamService instance;
    private final ConfirmService confirmService;
    @Autowired
    private PlayerLoggerService loggerService;

    public StreamService(ConfirmService confirmService) {
        // Set in the constructor, so getInstance returns null until Spring has created this bean.
        instance = this;
        this.confirmService = confirmService;
    }

    /**
     * Each pattern is a host with a trailing slash. isAllowedLink strips the slash and compares
     * hosts, and the first entry doubles as the example shown to players.
     */
    @NotNull
    public static List<String> getAllowedLinks(String type) {
        switch (type) {
            case "youtube":
                return Arrays.asList("youtube.com/", "youtu.be/", "gaming.youtube.com/");
            case "twitch":
                return Collections.singletonList("twitch.tv/");
            case "vk":
                return Collections.singletonList("vk.com/");
            default:
                // An unknown type yields the single entry "null", which accepts only the host
                // "null" or hosts ending in ".null".
                return Collections.singletonList("null");
        }
    }

    @PostConstruct
    public void onInit() {
        // Binds the key that StreamCommand passes to openGui to this menu's constructor.
        guiService.registerGui("stream", IndividualGuiMenuStream::new);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void on(AsyncPlayerChatEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // Null means the player is not entering a link, so the chat message passes through
        // untouched.
        String type = (String) session.getMetadata("stream.read");
        if (type != null) {
            // Cancelled whether or not the link is valid, so the typed link never reaches chat.
            // The metadata is removed only on success, so the player stays in reading mode after a
            // wrong link and can try again.
            event.setCancelled(true);
            String message = event.getMessage();
            boolean allow_link = isAllowedLink(message, type);
            if (allow_link) {
                if (!message.startsWith("http://") && !message.startsWith("https://")) {
                    message = "http://" + message;
                }

                // Copied into an effectively final variable for the lambda, because message is
                // reassigned above.
                String finalMessage = message;
                // The type picks the column name, and the value is bound twice, once for the
                // insert and once for the duplicate-key update.
                AsyncScheduler.run(() ->
                        SQL.getJooq().execute("INSERT INTO `streams`(`player_id`, `" + type + "`) VALUES (?,?) " +
                                                      "ON DUPLICATE KEY UPDATE `" + type + "`=?", session.getId(), finalMessage, finalMessage));

                session.removeMetadata("stream.read");
                // The payload is the session id and true, joined by ☭. GuiItemStreamingPlatform
                // publishes false on the same channel when reading starts.
                Redis.getJedis().publish("stream.read", session.getId() + "☭" + true);
                // Keeps the session's StreamData in step with the asynchronous database write, so
                // the menu shows the new link without a reload.
                switch (type) {
                    case "youtube":
                        StreamData.getStreamData(session).setYoutube(message);
                        break;
                    case "twitch":
                        StreamData.getStreamData(session).setTwitch(message);
                        break;
                    case "vk":
                        StreamData.getStreamData(session).setVk(message);
                        break;
                }

                loggerService.log(session.getId(), "set stream link: " +  message);
                session.sendTranslation("ссылка.установлена");
            } else {
                // Shows the first allowed pattern plus "xyz" as an example, such as
                // "youtube.com/xyz".
                session.sendTranslation("ссылка.не_правильная", "{url}", getAllowedLinks(type).get(0) + "xyz");
            }
        }
    }

    private boolean isAllowedLink(String url, String type) {
        String fullUrl = url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
        String host;
        try {
            host = new URI(fullUrl).getHost();
        } catch (URISyntaxException e) {
            return false;
        }
        // Input that parses but has no host part is rejected.
        if (host == null) {
            return false;
        }
        // Lowercased so that "YouTube.com" matches.
        host = host.toLowerCase(Locale.ROOT);

        for (String link : getAllowedLinks(type)) {
            // Turns "youtube.com/" into the bare domain "youtube.com".
            String domain = link.endsWith("/") ? link.substring(0, link.length() - 1) : link;
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }

        return false;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public ConfirmService getConfirmService() {
        return confirmService;
    }

    public PlayerLoggerService getLoggerService() {
        return loggerService;
    }

    public static StreamService getInstance() {
        return instance;
    }
}
