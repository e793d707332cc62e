/*
 * Builds the main punishment menu for one target. It takes the PunishedPlayer out of the session's
 * "punish" metadata, puts ban, mute and warn pickers on the bottom row, and lists as banners each
 * configured rule that has a reason. Clicking a rule computes the punishment time for the target
 * and publishes a "/<type> <name> <time> <reason>" chat command on Redis, directed to BUNGEE, then
 * closes the menu. Each picker puts the PunishedPlayer back into the metadata before opening its
 * menu, because this constructor removes it.
 */
package net.drasavel.bukkit.service.staff.moder.punish.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.staff.moder.model.PunishedPlayer;
import net.drasavel.bukkit.service.staff.moder.model.Rule;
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

public class IndividualGuiPunish extends IndividualGuiMenu {

    public IndividualGuiPunish(String key, Session session) {
        super(key, session, 6, "lang:libs.punish.title");

        // Removing the entry means it is absent while this menu is open; addPicker restores it on
        // click, and a rule click removes it again.
        PunishedPlayer punish = session.removeMetadata("punish", PunishedPlayer.class);
        setTitle(Message.getTranslation("libs.punish.title", session.getLang(), "%player%", punish.getPlayerName()));

        HashMap<String, Rule> rules = PunishService.getInstance().getRules();
        List<ItemStack> banners = new ArrayList<>();
        for (DyeColor color : DyeColor.values()) banners.add(ItemStackUtils.createBanner(Collections.singletonList(new Pattern(color, PatternType.BASE))));

        // Links to the reason pickers, which read the target and the type from the "punish"
        // metadata.
        addPicker(4, "ban", "BARRIER", IndividualGuiBan.class, punish);
        addPicker(5, "mute", "BOOK_AND_QUILL", IndividualGuiMute.class, punish);
        addPicker(6, "warn", "PAPER", IndividualGuiWarn.class, punish);

        // The pickers were added first, so they still appear when no rules are configured.
        if (rules.isEmpty()) {
            addItem(new GuiItemText(this, 5, 2, MaterialUtils.getMaterial("BUCKET"), "меню_пусто"));
            return;
        }

        int x = 1, y = 1;
        // HashMap iteration order is not fixed, so rule positions are not guaranteed. Rules with
        // no reason are skipped and take no slot, since x only advances when an item is added.
        for (Rule rule : rules.values()) {
            if (rule.getReason() == null) continue;
            // The label is the "rule.<number>" translation with {rule} replaced by the rule's
            // text, shown in the staff member's language.
            addItem(new GuiItem(this, x++, y, RandomUtils.getRandomObject(banners), "§7"+Message.getTranslation("rule."+rule.getNumber(), session.getLang(), "{rule}", rule.getText())) {
                @Override
                public void click(InventoryClickEvent event) {
                    AsyncScheduler.run(() -> {
                        PlayerData playerData = PunishService.getInstance().getPlayerService().getPlayer(punish.getPlayerID());
                        // The inner task captures punish directly, so the outer task removing the
                        // "punish" metadata does not affect it. For a rule of type "ban", the
                        // published text is "/ban <name> <time> <reason>".
                        AsyncScheduler.run(() -> {
                            // The reason is translated from the rule's reason into the punished
                            // player's language.
                            punish.setReason(Message.getTranslation(rule.getReason(), playerData.getLang()));
                            long time = PunishService.getInstance().getPunishTime(rule, playerData);
                            System.out.println("time: " + time);
                            PlayerChatPacket playerChatPacket = new PlayerChatPacket(session.getId(), String.format("/"+rule.getType()+" %s %s %s", punish.getPlayerName(), time, punish.getReason()), PlayerChatPacket.Direction.BUNGEE);
                            Redis.getJedis().publish(PlayerChatPacket.CHANNEL, playerChatPacket.serialize());
                            // Clearing the reason after publishing leaves no stale reason on the
                            // shared PunishedPlayer.
                            punish.setReason(null);
                        });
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
    }

    /**
     * Adds a bottom-row item at column x. Its click sets the punishment type and puts the
     * PunishedPlayer back under "punish", where the picker menus read and cast it, then opens the
     * picker through reloadAndOpenGui.
     */
    private void addPicker(int x, String type, String material, Class<? extends GuiMenu> picker, PunishedPlayer punish) {
        addItem(new GuiItem(this, x, 6, new ItemStack(MaterialUtils.getMaterial(material)),
                Message.getTranslation("punish." + type + ".title", getSession().getLang(), "%player%", punish.getPlayerName())) {
            @Override
            public void click(InventoryClickEvent event) {
                punish.setType(type);
                getSession().setMetadata("punish", punish);
                guiService.reloadAndOpenGui(getSession(), picker);
            }
        });
    }
}
