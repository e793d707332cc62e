/*
 * Captures a player's next chat line as their video link or comment when the session is flagged
 * for it. The handler runs at LOWEST priority and cancels the message so it is not broadcast. A
 * "video.read" metadata value names the column that receives a link, and "video.comment" requests
 * a comment. Each accepted value is upserted into videos from an async task, its flag cleared, a
 * notice published on Redis, the cached VideoData updated and the video menu reopened.
 */
package net.drasavel.bukkit.service.video;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.confirm.ConfirmService;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.video.gui.IndividualGuiMenuVideo;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.PlayerLoggerService;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VideoService implements Listener {

    private static VideoService instance;

    @Autowired private GuiService guiService;
    @Autowired private ConfirmService confirmService;
    @Autowired private PlayerLoggerService loggerService;

    @PostConstruct
    public void onInit() {
        // The static instance is assigned here, so getInstance returns null until Spring has run
        // onInit.
        instance = this;
        guiService.registerGui("video", IndividualGuiMenuVideo::new);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void on(AsyncPlayerChatEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // Both flags are read up front. When both are set, the link branch wins and the comment
        // flag stays set for a later line.
        String type = (String) session.getMetadata("video.read");
        String comment = (String) session.getMetadata("video.comment");
        if (type != null) {
            event.setCancelled(true);
            String message = event.getMessage();
            boolean allow_link = isAllowedLink(message);
            if (allow_link) {
                if (!(message.startsWith("http://") || message.startsWith("https://"))) {
                    message = "http://" + message;
                }
                // The lambda needs an effectively final copy, because message may have been
                // reassigned above.
                String finalMessage = message;
                // The column named by type receives the link on insert, and again through ON
                // DUPLICATE KEY UPDATE when the row already exists.
                AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO `videos`(`player_id`, `" + type + "`) " +
                                                         "VALUES (?,?) ON DUPLICATE KEY UPDATE `" + type + "`=?",
                        session.getId(), finalMessage, finalMessage));
                session.removeMetadata("video.read");
                AsyncScheduler.run(() -> Redis.getJedis().publish("video.read", session.getId() + "☭" + true));
                // The cached VideoData is changed immediately on this thread, while the database
                // write runs in the background.
                VideoData.getVideoData(session).setYoutube(message);
                session.sendTranslation("ссылка.установлена");
                loggerService.log(session.getId(), "set video link: " + message);
                guiService.openGui(session, IndividualGuiMenuVideo.class);
            } else {
                session.sendTranslation("ссылка.не_правильная", "{url}", "youtube.com/watch?v=xyz");
            }
        } else if (comment != null) {
            event.setCancelled(true);
            String message = event.getMessage();

            // Comments are stored exactly as typed, with no format check, through the same upsert
            // pattern as links.
            AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO `videos`(`player_id`, `comment`) VALUES (?,?) " +
                            "ON DUPLICATE KEY UPDATE `comment`=?",
                    session.getId(), message, message
            ));
            session.removeMetadata("video.comment");
            AsyncScheduler.run(() -> Redis.getJedis().publish("video.comment", session.getId() + "☭" + true));
            VideoData.getVideoData(session).setComment(message);
            session.sendTranslation("коммент.установлен");
            guiService.openGui(session, IndividualGuiMenuVideo.class);
        }
    }

    /**
     * Accepts "youtube.com/watch?v=" after an optional http(s) scheme and any subdomains (e.g. "www.").
     */
    private boolean isAllowedLink(String url) {
        return url.replaceFirst("^https?://", "").matches("([\\w-]+\\.)*youtube\\.com/watch\\?v=.*");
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

    public static VideoService getInstance() {
        return instance;
    }
}
