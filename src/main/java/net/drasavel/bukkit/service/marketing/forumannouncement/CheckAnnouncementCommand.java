/*
 * Registers a player-only chat command that sends the caller one sample forum announcement on
 * demand; Spring creates it only when a ForumAnnouncementService bean exists, and it delegates all
 * work to that service's testMessage.
 */
package net.drasavel.bukkit.service.marketing.forumannouncement;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.core.api.AsyncScheduler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(ForumAnnouncementService.class)
@Component
public class CheckAnnouncementCommand extends BukkitCommand {

    private final ForumAnnouncementService forumAnnouncementService;

    CheckAnnouncementCommand(ForumAnnouncementService forumAnnouncementService) {
        super("checkannouncement", "drasavel.libs.command.checkannouncement");
        this.forumAnnouncementService = forumAnnouncementService;
    }

    @Override
    public void execute(CommandEvent event) {
        // The sender check runs first, so the announcement work is handed to AsyncScheduler only
        // for players; the session passed on is the one testMessage sends to.
        event.requireSenderPlayer();
        AsyncScheduler.run(() -> forumAnnouncementService.testMessage(event.getSession()));
    }

}
