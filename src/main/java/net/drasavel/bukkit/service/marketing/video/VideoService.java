/*
 * Registers the "video" menu and listens to chat to capture the input that the menu prompts for.
 * For a session flagged with "video.read", the next message is checked as a YouTube watch link,
 * normalised and stored in the column named by that flag's value. For a session flagged with
 * "video.comment", the message is stored as the comment without a check. Each accepted message is
 * upserted into the videos table and announced on Redis asynchronously; the flag is then removed,
 * the cached VideoData is updated and the menu reopens.
 */
package net.drasavel.bukkit.service.marketing.video;

import javax.annotation.PostConstruct;

import lombok.Getter;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.marketing.video.gui.IndividualGuiMenuVideo;
import net.drasavel.bukkit.service.player.confirm.ConfirmService;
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
    
    @Getter
    private static VideoService instance;
    
    @Getter
    @Autowired
    private GuiService guiService;
    
    @Getter
    @Autowired
    private ConfirmService confirmService;
    
    @Getter
    @Autowired
    private PlayerLoggerService loggerService;
    
    @PostConstruct
    public void onInit() {
        instance = this;
        
        guiService.registerGui("video", IndividualGuiMenuVideo::new);
    }
    
    /**
     * Lowest priority runs this before other handlers, and cancelling keeps the captured text out
     * of chat; ignoreCancelled skips chat that was already cancelled elsewhere.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void on(AsyncPlayerChatEvent event) {
        Session session = Session.getSession(event.getPlayer());
        String type = (String) session.getMetadata("video.read");
        String comment = (String) session.getMetadata("video.comment");
        if (type != null) {
            event.setCancelled(true);
            String message = event.getMessage();
            
            boolean allow_link = isAllowedLink(message);
            if (allow_link) {
                if (!message.startsWith("http://") && !message.startsWith("https://")) {
                    message = "http://" + message;
                }
                
                // The copy is needed because message was reassigned and the lambda requires an
                // effectively final variable.
                String finalMessage = message;
                AsyncScheduler.run(() -> SQL.getJooq()
                        .execute("INSERT INTO `videos`(`player_id`, `" + type + "`) VALUES (?,?) ON DUPLICATE KEY UPDATE " +
                                "`" + type + "`=?", session.getId(), finalMessage, finalMessage));
                session.removeMetadata("video.read");
                // The payload is the player id and true joined by "☭", published on a channel
                // named after the flag.
                AsyncScheduler.run(() -> Redis.getJedis().publish("video.read", session.getId() + "☭" + true));
                // Requires a VideoData already attached to the session; without one, this line
                // throws.
                VideoData.getVideoData(session).setYoutube(message);
                session.sendTranslation("ссылка.установлена");
                loggerService.log(session.getId(), "set video link: " + message);
                guiService.openGui(session, "video");
            } else {
                // The flag is kept, so the player's next chat message is treated as another
                // attempt.
                session.sendTranslation("ссылка.не_правильная", "{url}", "youtube.com/watch?vxyz");
            }
        } else if (comment != null) {
            event.setCancelled(true);
            String message = event.getMessage();
            AsyncScheduler.run(() -> SQL.getJooq()
                    .execute("INSERT INTO `videos`(`player_id`, `comment`) VALUES (?,?) ON DUPLICATE KEY UPDATE " +
                            "`comment`=?", session.getId(), message, message));
            session.removeMetadata("video.comment");
            AsyncScheduler.run(() -> Redis.getJedis().publish("video.comment", session.getId() + "☭" + true));
            VideoData.getVideoData(session).setComment(message);
            session.sendTranslation("коммент.установлен");
            guiService.openGui(session, "video");
        }
    }
    
    /**
     * Accepts "youtube.com/watch?v=" after an optional http(s) scheme and any subdomains (e.g. "www.").
     */
    private boolean isAllowedLink(String url) {
        return
                url.replaceFirst("^https?://", "").matches("([\\w-]+\\.)*youtube\\.com/watch\\?v=.*");
    }
}
