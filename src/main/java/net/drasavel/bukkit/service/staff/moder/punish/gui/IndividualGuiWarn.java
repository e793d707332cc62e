/*
 * Builds the warn-reason menu. It reads the target from the session's "punish" metadata and lists
 * each configured warn reason as a random-coloured banner. Clicking a reason publishes "/ans
 * <name> <reason>" as a PlayerChatPacket on Redis directed to BUNGEE, with the reason in the
 * target's language. Unlike the ban and mute menus, it sends the command itself and shows no
 * history. The arrow clears the type and returns to IndividualGuiPunish.
 */
package net.drasavel.bukkit.service.staff.moder.punish.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.staff.moder.model.PunishedPlayer;
import net.drasavel.bukkit.service.staff.moder.punish.PunishService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerChatPacket;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.Redis;
import net.drasavel.core.util.RandomUtils;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class IndividualGuiWarn extends IndividualGuiMenu {

    public IndividualGuiWarn(String key, Session session) {
        super(key, session, 6, "libs:punish.warn.title");

        // The cast needs the PunishedPlayer set by IndividualGuiPunish's warn picker; if it is
        // missing, the title line throws.
        PunishedPlayer punish = (PunishedPlayer) session.getMetadata("punish");
        setTitle(Message.getTranslation("punish.warn.title", session.getLang(), "%player%", punish.getPlayerName()));

        List<String> reasons = PunishService.getInstance().getConfig().getStringList("warns");
        List<ItemStack> banners = new ArrayList<>();
        for (DyeColor color : DyeColor.values()) banners.add(ItemStackUtils.createBanner(Collections.singletonList(new Pattern(color, PatternType.BASE))));

        // With no warn reasons, only the empty-menu item is added and the back arrow is skipped by
        // the early return.
        if (reasons.isEmpty()) {
            addItem(new GuiItemText(this, 5, 2, MaterialUtils.getMaterial("BUCKET"), "меню_пусто"));
            return;
        }

        // Each row holds nine reasons in columns 1 to 9; the tenth reason wraps to column 1 of row
        // 2.
        int x = 1, y = 1;
        for (String reason : reasons) {
            addItem(new GuiItem(this, x++, y, RandomUtils.getRandomObject(banners), "§7"+Message.getTranslation(reason, session.getLang())) {
                @Override
                public void click(InventoryClickEvent event) {
                    AsyncScheduler.run(() -> {
                        PlayerData playerData = PunishService.getInstance().getPlayerService().getPlayer(punish.getPlayerID());
                        // The reason is set only long enough to build the command text and is
                        // cleared right after publishing.
                        punish.setReason(Message.getTranslation(reason, playerData.getLang()));
                        PlayerChatPacket playerChatPacket = new PlayerChatPacket(session.getId(), String.format("/ans %s %s", punish.getPlayerName(), punish.getReason()), PlayerChatPacket.Direction.BUNGEE);
                        Redis.getJedis().publish(PlayerChatPacket.CHANNEL, playerChatPacket.serialize());
                        punish.setReason(null);
                        // Removing the metadata ends the flow, so after a warn the session no
                        // longer holds the target.
                        session.removeMetadata("punish");
                        Scheduler.run(() -> session.getPlayer().closeInventory());
                    });
                }
            });
            if (x == 10) {
                x = 1;
                y++;
            }
        }
        addItem(new GuiItem(this, 1, 6, new ItemStack(MaterialUtils.getMaterial("ARROW")), Message.getTranslation("punish.return", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                // Only the type is reset; the PunishedPlayer stays in the metadata so that
                // IndividualGuiPunish can take it out when it is built.
                punish.setType(null);
                session.getPlayer().closeInventory();
                guiService.openGui(session, IndividualGuiPunish.class);
            }
        });
    }
}
