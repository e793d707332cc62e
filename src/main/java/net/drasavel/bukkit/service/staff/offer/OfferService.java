/*
 * Collects player offers from chat, stores them in an offers table, and keeps the newest ones in
 * memory for OffersGui. OfferCommand flags a session, and the chat handler here cancels that
 * player's next message, inserts it asynchronously and pushes it onto activeOffers. onEnable
 * creates the table if needed, registers the offers GUI and refills the list from the database,
 * and afterConfigReload runs onDisable and then onEnable again. OffersGui reaches the list through
 * the static instance, which onEnable sets first.
 */
package net.drasavel.bukkit.service.staff.offer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.service.staff.offer.gui.OffersGui;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OfferService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(OfferService.class.getName());

    @Autowired
    private DefaultNewGuiService guiService;
    /**
     * Set on each onEnable and null until the bean is first initialised.
     */
    private static OfferService instance;
    /**
     * The chat handler caps this list at 54 entries, newest first. On enable it is filled from at
     * most the 54 newest rows.
     */
    List<String> activeOffers= new CopyOnWriteArrayList<>();
    @Override
    public void afterConfigReload() {
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        instance=this;
        guiService.registerSingletonGui(OffersGui.class,OffersGui::new);
        SQL.getJooq().execute("CREATE TABLE IF NOT EXISTS `offers` (" +
                "  `player_id` int(11) NOT NULL," +
                "  `text` text NOT NULL," +
                "  `status` int(2) NOT NULL DEFAULT 0," +
                "  `type` int(2) NOT NULL DEFAULT 0," +
                "  `update_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP)" +
                " ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");

        // Newest first, the same order the chat handler keeps when it prepends new offers.
        Result<Record> offers = SQL.getJooq().fetch("SELECT * FROM `offers` ORDER BY `update_time` DESC LIMIT 54");
        // The clear and refill run under the same lock the chat handler uses. A message arriving
        // during a reload therefore can't land in a half-built list, even though each single list
        // operation is atomic on its own.
        synchronized(activeOffers){
            activeOffers.clear();
            offers.forEach(offer -> {
                activeOffers.add(offer.get("text", String.class));
            });
        }
    }

    @PreDestroy
    public void onDisable() {

    }

    /**
     * LOWEST priority runs this before other chat listeners. ignoreCancelled skips messages that
     * are already cancelled, which leaves the flag in place for the next one.
     */
    @EventHandler(priority = EventPriority.LOWEST,ignoreCancelled = true)
    public void on(AsyncPlayerChatEvent event){
        Session session=Session.getSession(event.getPlayer());
        if(session.hasMetadata("send-offer")){
            // Cancelling keeps the offer text out of public chat.
            event.setCancelled(true);
            String message=event.getMessage();
            // The insert runs off the chat thread. player_id comes from the session, while status,
            // type and update_time take their column defaults.
            AsyncScheduler.run(()-> SQL.getJooq().execute("INSERT INTO `offers`(`player_id`, `text`) VALUES (?,?)",session.getId(),message));
            // Each new offer goes to the top; once more than 54 entries exist, the oldest one is
            // dropped instead of growing the list.
            synchronized(activeOffers){
                activeOffers.add(0,message);
                if(activeOffers.size()>54)
                    activeOffers.remove(54);
            }
            // The flag is cleared only after saving, so just the one message that follows the
            // command becomes an offer.
            session.removeMetadata("send-offer");
            session.sendTranslation("offer.отправлен");
        }
    }

    public DefaultNewGuiService getGuiService() {
        return guiService;
    }

    /**
     * Returns the live list, so callers see later additions.
     */
    public List<String> getActiveOffers() {
        return activeOffers;
    }

    public static OfferService getInstance() {
        return instance;
    }
}
