/*
 * Provides a Spring service that, at startup, subscribes to the Redis "reports" channel and
 * registers the moderator GUI. report() publishes to the same channel from an async task. Incoming
 * messages are split on the ☭ separator: the first field is a session id, and a second field of
 * "delete" removes that session's "reports" metadata.
 */
package net.drasavel.bukkit.service.moder;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.moder.moder.IndividualGuiMenuModer;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Redis;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;

@Service
public class ModerService {

    @Autowired
    private GuiService guiService;

    @PostConstruct
    public void init() {
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            // Messages sent by report() look like "<id>☭report☭<id>☭<text>", so their second field
            // is "report" and this listener takes no action on them.
            String[] data = message.split("☭");

            Session session = Session.getSession(Integer.parseInt(data[0]));
            if (data[1].equals("delete")) {
                session.removeMetadata("reports");
            }

        }, "reports");

        guiService.registerGui(IndividualGuiMenuModer.class, IndividualGuiMenuModer::new);
    }

    public void report(Session session, String report) {
        // The publish runs through AsyncScheduler so the caller does not wait on the Redis round
        // trip.
        AsyncScheduler.run(() -> Redis.getJedis().publish("reports", session.getId() + "☭report☭" + session.getId() + "☭" + report));
    }
}
