/*
 * Looks up a typed promo code in the promocodes table on an async task and, when the row's icon
 * and prize resolve to a Reward, shows a success title and gives the reward; an unknown code or an
 * unresolvable prize shows the same error title. The same listener also turns the next chat line
 * of a player carrying the click_item_inviteme marker into an inviteme command. Config reloads
 * re-run the onEnable hook.
 */
package net.drasavel.bukkit.service.marketing.promocode;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.arhitecture.reward.Reward;
import net.drasavel.bukkit.arhitecture.reward.RewardController;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.jooq.Record;
import org.springframework.stereotype.Service;

@Service
public class PromocodeService extends BukkitConfigurableService implements Listener {

    public static final String PROMOCODE = "promocode";

    @Override
    public void afterConfigReload() {
        onEnable();
    }

    @PostConstruct
    private void onEnable() {
    }

    /**
     * HIGHEST priority runs late among handlers, so the cancel is applied after lower-priority
     * listeners have seen the message. The marker is removed after one use, so only the first chat
     * line after it becomes the command argument.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChatEvent(PlayerChatEvent event) {
        Session user = Session.getSession(event.getPlayer());
        if (user.hasMetadata("click_item_inviteme")) {
            event.setCancelled(true);
            String msg = event.getMessage();
            user.getPlayer().performCommand("inviteme " + msg);
            user.removeMetadata("click_item_inviteme");
        }
    }

    public void givePromocode(String promocode, Session session) {
        AsyncScheduler.run(() -> {
            // The code is bound as a parameter rather than concatenated into the SQL. fetchOne
            // returns null when no row matches, and jOOQ throws if more than one row matches.
            Record record = SQL.getJooq().fetchOne("SELECT * FROM `promocodes` WHERE promocode=?", promocode);
            if (record == null) {
                PlayerUtils.sendTitle(session.getPlayer(), Message.getTranslation("promocode.title.error", session.getLang()), "");
                return;
            }
            String needCause = record.get("need_clause", String.class);
            Reward reward = RewardController.getPrize(record.get("icon", ItemStack.class), record.get("prize", String.class));
            // A prize that RewardController cannot resolve is handled exactly like an unknown
            // code.
            if (reward == null) {
                PlayerUtils.sendTitle(session.getPlayer(), Message.getTranslation("promocode.title.error", session.getLang()), "");
                return;
            }
            // The title is sent before the reward is given, and both happen inside the async task.
            PlayerUtils.sendTitle(session.getPlayer(), Message.getTranslation("promocode.title.success", session.getLang()), "");
            reward.give(session.getPlayer());
        });
    }
}
