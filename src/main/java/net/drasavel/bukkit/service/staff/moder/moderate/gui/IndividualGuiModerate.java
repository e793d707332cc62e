/*
 * Builds the moderation menu for one target player. The constructor takes the ModeratedPlayer that
 * CommandModerate left in the "moderate" session metadata, titles the menu with that name, and
 * adds buttons that act on it. Most buttons close the inventory and send a command with the
 * target's name as the moderator's chat, some wrapped in /bungeechat. The punishment button
 * instead passes the target on through "punish" metadata to IndividualGuiPunish. The teleport
 * button finds the target's server, switches there if needed, then publishes commands on the Redis
 * channel "moderate.execute" three seconds later.
 */
package net.drasavel.bukkit.service.staff.moder.moderate.gui;

import java.util.concurrent.TimeUnit;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.staff.moder.model.ModeratedPlayer;
import net.drasavel.bukkit.service.staff.moder.model.PunishedPlayer;
import net.drasavel.bukkit.service.staff.moder.punish.gui.IndividualGuiPunish;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

import ua.lokha.jediswrapper.JedisWrapper;

@SuppressWarnings("deprecation")
public class IndividualGuiModerate extends IndividualGuiMenu {

    /**
     * Taken from DefaultGuiService's static instance rather than injected.
     */
    private final GuiService guiService = DefaultGuiService.getInstance();

    public IndividualGuiModerate(String key, Session session) {
        // The "loading" title is only a placeholder until the target is known; setTitle below
        // replaces it.
        super(key, session, 4, Message.getTranslation("loading", session.getLang()));
        // Removing the metadata consumes it, so every opening of this menu needs the "moderate"
        // key set just before, as CommandModerate does.
        ModeratedPlayer moderatedPlayer = session.removeMetadata("moderate", ModeratedPlayer.class);
        // The {name} placeholder in the translation is filled with the target's name.
        setTitle(Message.getTranslation("gui.moderate.title", session.getLang(), "{name}", moderatedPlayer.getPlayerName()));

        addItem(new GuiItem(this, 2, 2, new ItemStack(MaterialUtils.getMaterial("DIAMOND_SWORD")), Message.getTranslation("gui.moderate.punishment", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                // Same handoff pattern as "moderate": the punish menu gets the target's id and
                // name through session metadata set right before it opens.
                session.setMetadata("punish", new PunishedPlayer(moderatedPlayer.getPlayerId(), moderatedPlayer.getPlayerName()));
                guiService.reloadAndOpenGui(session, IndividualGuiPunish.class);
            }
        });
        addItem(new GuiItem(this, 3, 2, new ItemStack(MaterialUtils.getMaterial("PAPER")), Message.getTranslation("gui.moderate.punishment.history", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                // Closes the menu before sending the chat command. The buttons below do the same,
                // each with the target's name as the argument.
                session.getPlayer().closeInventory();
                session.getPlayer().chat("/bungeechat /history " + moderatedPlayer.getPlayerName());
            }
        });
        addItem(new GuiItem(this, 4, 2, new ItemStack(MaterialUtils.getMaterial("COMPASS")), Message.getTranslation("gui.moderate.find_player", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                session.getPlayer().chat("/bungeechat /find " + moderatedPlayer.getPlayerName());
            }
        });
        addItem(new GuiItem(this, 5, 2, new ItemStack(MaterialUtils.getMaterial("ENDER_PEARL")), Message.getTranslation("gui.moderate.tp_and_spectate", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                // The callback receives the target's server name, or null when the target is not
                // online, in which case an error is sent and nothing else happens.
                PlayerUtils.getPlayerServer(moderatedPlayer.getPlayerId(), server -> {
                    if (server == null) {
                        session.sendTranslation("error.этот_игрок_не_онлайн");
                        return;
                    }
                    // A server switch is requested only when the target is on a different server
                    // from this one.
                    if (!server.equals(ServerUtils.CURRENT_SERVER_NAME)) {
                        session.getPlayer().chat("/bungeechat /server " + server);
                    }
                    // give the server switch time to finish before sending the commands
                    AsyncScheduler.later(() -> {
                        JedisWrapper jedis = Redis.getJedis();
                        // Each message is the moderator's session id, a ☭ separator, then the
                        // command text. The four are published in order: van, fly,
                        // checkcommand☭spect, then tp with the target's name. The three-second
                        // delay applies even when no switch was needed.
                        jedis.publish("moderate.execute", session.getId() + "☭van");
                        jedis.publish("moderate.execute", session.getId() + "☭fly");
                        jedis.publish("moderate.execute", session.getId() + "☭checkcommand☭spect");
                        jedis.publish("moderate.execute", session.getId() + "☭tp " + moderatedPlayer.getPlayerName());
                    }, 3L, TimeUnit.SECONDS);
                });
            }
        });
        addItem(new GuiItem(this, 6, 2, new ItemStack(MaterialUtils.getMaterial("NAME_TAG")), Message.getTranslation("gui.moderate.player_info", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                session.getPlayer().chat("/playerinfo " + moderatedPlayer.getPlayerName());
            }
        });
        addItem(new GuiItem(this, 7, 2, new ItemStack(MaterialUtils.getMaterial("BOOK")), Message.getTranslation("gui.moderate.get_logs", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                session.getPlayer().chat("/fullogs " + moderatedPlayer.getPlayerName());
            }
        });
        addItem(new GuiItem(this, 8, 2, new ItemStack(MaterialUtils.getMaterial("MAP")), Message.getTranslation("gui.moderate.get_ip_accounts", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                session.getPlayer().chat("/bungeechat /ip " + moderatedPlayer.getPlayerName());
            }
        });
        // Placed at x 5 on row 3, directly under the teleport button, it runs /comment with the
        // target's name.
        addItem(new GuiItem(this, 5, 3, new ItemStack(MaterialUtils.getMaterial("STICK")), Message.getTranslation("gui.moderate.get_ip_accounts", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                session.getPlayer().chat("/comment " + moderatedPlayer.getPlayerName());
            }
        });

    }
}
