/*
 * Builds the four-row moderation menu for one target player. It takes the target from the
 * session's moderate metadata and removes it, so the entry does not stay behind. Every button acts
 * on that target: one passes it to the punishment menu through punish metadata, and the rest close
 * the inventory and make the moderator send a chat command, several of them wrapped in
 * /bungeechat. The teleport button looks up the target's server, switches to it when it differs
 * from the current one, and three seconds later publishes a series of actions on the
 * moderate.execute Redis channel for the moderator's session id.
 */
package net.drasavel.bukkit.service.moder.moderate.gui;

import java.util.concurrent.TimeUnit;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.moder.model.ModeratedPlayer;
import net.drasavel.bukkit.service.moder.model.PunishedPlayer;
import net.drasavel.bukkit.service.moder.punish.gui.IndividualGuiPunish;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

import ua.lokha.jediswrapper.JedisWrapper;

public class IndividualGuiModerate extends IndividualGuiMenu {

    /**
     * Taken from DefaultGuiService.getInstance so the punishment button below can open the next
     * menu.
     */
    private final GuiService guiService = DefaultGuiService.getInstance();

    public IndividualGuiModerate(String key, Session session) {
        // The title starts as the loading text and is replaced by setTitle once the target's name
        // is known.
        super(key, session, 4, Message.getTranslation("loading", session.getLang()));

        // вытаскиваем из сессии нашего игрока, которого модерируем
        ModeratedPlayer moderatedPlayer = session.removeMetadata("moderate", ModeratedPlayer.class);
        // The target has just been removed from the session, so every handler below uses this
        // captured moderatedPlayer, and reopening the menu needs the metadata to be set again
        // first.
        setTitle(Message.getTranslation("gui.moderate.title", session.getLang(), "{name}", moderatedPlayer.getPlayerName()));

        // наказание
        addItem(new GuiItem(this, 2, 2, new ItemStack(MaterialUtils.getMaterial("DIAMOND_SWORD")), Message.getTranslation("gui.moderate.punishment", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                // Passes the target on the same way it arrived here: through session metadata read
                // by the next menu, set before that menu is opened.
                session.setMetadata("punish", new PunishedPlayer(moderatedPlayer.getPlayerId(), moderatedPlayer.getPlayerName()));
                guiService.reloadAndOpenGui(session, IndividualGuiPunish.class);
            }
        });

        // история наказаний
        addItem(new GuiItem(this, 3, 2, new ItemStack(MaterialUtils.getMaterial("PAPER")), Message.getTranslation("gui.moderate.punishment.history", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                // The menu is closed before the chat command is sent; the buttons below follow the
                // same order.
                session.getPlayer().closeInventory();
                // The /bungeechat prefix wraps the inner command, here /history with the target's
                // name; /playerinfo, /fullogs and /comment further down are sent without it.
                session.getPlayer().chat("/bungeechat /history " + moderatedPlayer.getPlayerName());
            }
        });

        // выяснить, где сейчас находится игрок
        addItem(new GuiItem(this, 4, 2, new ItemStack(MaterialUtils.getMaterial("COMPASS")), Message.getTranslation("gui.moderate.find_player", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                // Same wrapping as above, sending /find with the target's name.
                session.getPlayer().chat("/bungeechat /find " + moderatedPlayer.getPlayerName());
            }
        });

        // телепортироваться к игроку и включить спектатор
        addItem(new GuiItem(this, 5, 2, new ItemStack(MaterialUtils.getMaterial("ENDER_PEARL")), Message.getTranslation("gui.moderate.tp_and_spectate", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                // The server lookup answers through a callback; a null server means the target is
                // not online, so nothing is switched or published.
                PlayerUtils.getPlayerServer(moderatedPlayer.getPlayerId(), server -> {
                    if (server == null) {
                        session.sendTranslation("error.этот_игрок_не_онлайн");
                        return;
                    }
                    // если цели на этом сервере, то не переходим
                    if (!server.equals(ServerUtils.CURRENT_SERVER_NAME)) {
                        session.getPlayer().chat("/bungeechat /server " + server);
                    }

                    // через 3 секунды включаем ваниш, полёт и спектатор, телепортируясь к цели
                    AsyncScheduler.later(() -> {
                        // The Redis connection is fetched inside the delayed task, at the moment
                        // of publishing.
                        JedisWrapper jedis = Redis.getJedis();
                        jedis.publish("moderate.execute", session.getId() + "☭van");
                        jedis.publish("moderate.execute", session.getId() + "☭fly");
                        jedis.publish("moderate.execute", session.getId() + "☭checkcommand☭spect");
                        jedis.publish("moderate.execute", session.getId() + "☭tp " + moderatedPlayer.getPlayerName());
                    }, 3, TimeUnit.SECONDS);
                });
            }
        });

        // информация об игроке
        addItem(new GuiItem(this, 6, 2, new ItemStack(MaterialUtils.getMaterial("NAME_TAG")), Message.getTranslation("gui.moderate.player_info", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                session.getPlayer().chat("/playerinfo " + moderatedPlayer.getPlayerName());
            }
        });

        // логи игрока
        addItem(new GuiItem(this, 7, 2, new ItemStack(MaterialUtils.getMaterial("BOOK")), Message.getTranslation("gui.moderate.get_logs", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                // Sends /fullogs with the target's name.
                session.getPlayer().chat("/fullogs " + moderatedPlayer.getPlayerName());
            }
        });

        // аккаунты по ip
        addItem(new GuiItem(this, 8, 2, new ItemStack(MaterialUtils.getMaterial("MAP")), Message.getTranslation("gui.moderate.get_ip_accounts", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                // Sends /ip with the target's name, wrapped in /bungeechat like /history and
                // /find.
                session.getPlayer().chat("/bungeechat /ip " + moderatedPlayer.getPlayerName());
            }
        });

        // комментарий
        addItem(new GuiItem(this, 5, 3, new ItemStack(MaterialUtils.getMaterial("STICK")), Message.getTranslation("gui.moderate.get_ip_accounts", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.getPlayer().closeInventory();
                // Sends /comment with the target's name, after closing the menu like the other
                // buttons.
                session.getPlayer().chat("/comment " + moderatedPlayer.getPlayerName());
            }
        });
    }
}
