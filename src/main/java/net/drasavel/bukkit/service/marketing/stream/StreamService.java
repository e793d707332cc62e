/*
 * Takes stream links typed in chat and checks them per platform. A platform button marks the
 * session with "stream.read" metadata naming the platform, and the player's next chat message is
 * then intercepted here. The message is checked against that platform's allowed prefixes and given
 * an http scheme if it lacks one. It is then saved asynchronously to the streams table and copied
 * into the session's StreamData, and the mark is cleared. The static instance set in the
 * constructor lets GUI items reach the confirm and logger services.
 */
package net.drasavel.bukkit.service.marketing.stream;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.marketing.stream.gui.IndividualGuiMenuStream;
import net.drasavel.bukkit.service.player.confirm.ConfirmService;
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

    private static StreamService instance;
    @Autowired
    private GuiService guiService;
    private final ConfirmService confirmService;
    @Autowired
    private PlayerLoggerService loggerService;

    public StreamService(final ConfirmService confirmService) {
        instance = this;

        this.confirmService = confirmService;
    }

    /**
     * Returns the accepted prefixes for a platform key, and the first entry doubles as the example
     * shown to the player. An unknown key yields the single entry "null".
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
                return Collections.singletonList("null");
        }
    }

    @PostConstruct
    public void onInit() {
        // Registers the menu factory under "stream", the key that StreamCommand opens.
        this.guiService.registerGui("stream", IndividualGuiMenuStream::new);
    }

    /**
     * LOWEST priority runs this before other listeners, and ignoreCancelled skips messages that
     * another listener already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void on(AsyncPlayerChatEvent event) {
        Session session = Session.getSession(event.getPlayer());
        String type = (String) session.getMetadata("stream.read");

        // Players who are not awaiting a link chat normally.
        if (type == null) return;

        // Cancelled whether or not the link passes, so the typed text is not sent as chat. On a
        // rejected link the mark stays set and the player can type again.
        event.setCancelled(true);
        String message = event.getMessage();
        boolean allow_link = isAllowedLink(message, type);

        if (allow_link) {
            if (!message.startsWith("http://") && !message.startsWith("https://"))
                message = "http://" + message;

            String finalMessage = message;
            // The column name is the platform key taken from the metadata set by
            // GuiItemStreamingPlatform. The upsert either creates the player's row or overwrites
            // only that column.
            AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO `streams`(`player_id`, `"
                    + type + "`) VALUES (?,?) ON DUPLICATE KEY UPDATE `" + type + "`=?", session.getId(), finalMessage, finalMessage));

            session.removeMetadata("stream.read");

            // Publishes the session id and true joined by "☭"; GuiItemStreamingPlatform publishes
            // false on the same channel when reading starts.
            Redis.getJedis().publish("stream.read", session.getId() + "☭" + true);

            // Keeps the cached StreamData in step with the database, so the menu shows the new
            // link without a reload.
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

            loggerService.log(session.getId(), "set stream link: " + message);

            session.sendTranslation("ссылка.установлена");
        } else {
            // Example: for twitch the hint shows "twitch.tv/xyz".
            session.sendTranslation("ссылка.не_правильная", "{url}", getAllowedLinks(type).get(0) + "xyz");
        }
    }

    /**
     * True when the message, after an optional http(s) scheme and any subdomains (e.g. "www."),
     * starts with an allowed prefix.
     */
    private boolean isAllowedLink(String url, String type) {
        // A single-element array lets the lambda set the flag, since locals captured by a lambda
        // must be effectively final.
        boolean[] allow = {false};
        String address = url.replaceFirst("^https?://", "");
        getAllowedLinks(type).forEach(link -> {
            if (address.matches("([\\w-]+\\.)*" + Pattern.quote(link) + ".*"))
                allow[0] = true;
        });

        return allow[0];
    }

    public GuiService getGuiService() {
        return this.guiService;
    }

    public ConfirmService getConfirmService() {
        return confirmService;
    }

    public PlayerLoggerService getLoggerService() {
        return loggerService;
    }

    /**
     * Set by the constructor, and null until Spring creates the bean.
     */
    public static StreamService getInstance() {
        return instance;
    }

}
