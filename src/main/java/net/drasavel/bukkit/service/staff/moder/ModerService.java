/*
 * After injection, subscribes to the Redis "reports" channel and drops a session's "reports"
 * metadata when a delete message names it, then registers the individual moderator GUI with
 * GuiService. report publishes player reports to that same channel through AsyncScheduler.
 */
package net.drasavel.bukkit.service.staff.moder;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.staff.moder.moder.IndividualGuiMenuModer;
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
        // Messages have the form "<sessionId>☭<action>[☭...]"
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            // Fields are split on ☭, with data[0] parsed as a session id and data[1] as the
            // action. For "12☭delete", session 12 loses its reports metadata; any other action,
            // including this service's own "report" messages, is ignored.
            var data = message.split("☭");
            var session = Session.getSession(Integer.parseInt(data[0]));

            if (data[1].equals("delete")) {
                session.removeMetadata("reports");
            }
        }, "reports");

        guiService.registerGui(IndividualGuiMenuModer.class, IndividualGuiMenuModer::new);
    }

    public void report(Session session, String report) {
        // The published layout is id☭report☭id☭text, so session 7 reporting "spam" sends
        // "7☭report☭7☭spam"; the publish is handed to AsyncScheduler.run.
        AsyncScheduler.run(() ->
                Redis.getJedis().publish("reports", session.getId() + "☭" + "report" + "☭" + session.getId() + "☭" + report));
    }

}
