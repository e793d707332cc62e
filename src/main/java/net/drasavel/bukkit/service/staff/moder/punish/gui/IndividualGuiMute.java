/*
 * Builds the mute-reason menu, following the same flow as the ban menu. It reads the target from
 * the session's "punish" metadata and lists the reasons configured under "mutes" as
 * random-coloured banners. Clicking a reason stores it on the shared PunishedPlayer in the
 * target's language and tells the staff member. A background query adds an item listing the last
 * five mutes of the target's account or last IP. The arrow at column 1 of the bottom row clears
 * the type and reopens IndividualGuiPunish, which relies on "punish" still being in the metadata.
 */
package net.drasavel.bukkit.service.staff.moder.punish.gui;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.SQL;
import net.drasavel.core.util.RandomUtils;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jooq.Record;
import org.jooq.Result;

public class IndividualGuiMute extends IndividualGuiMenu {

    public IndividualGuiMute(String key, Session session) {
        super(key, session, 6, "libs:punish.mute.title");

        // The cast assumes a picker in IndividualGuiPunish put the PunishedPlayer here; without
        // it, the title line throws.
        PunishedPlayer punish = (PunishedPlayer) session.getMetadata("punish");
        setTitle(Message.getTranslation("punish.mute.title", session.getLang(), "%player%", punish.getPlayerName()));

        List<String> reasons = PunishService.getInstance().getConfig().getStringList("mutes");
        List<ItemStack> banners = new ArrayList<>();
        for (DyeColor color : DyeColor.values()) banners.add(ItemStackUtils.createBanner(Collections.singletonList(new Pattern(color, PatternType.BASE))));

        // An empty reason list shows only the empty-menu item; the early return also skips the
        // history query and the back arrow.
        if (reasons.isEmpty()) {
            addItem(new GuiItemText(this, 5, 2, MaterialUtils.getMaterial("BUCKET"), "меню_пусто"));
            return;
        }

        // last five mutes of this player or his IP, shown as a book item
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne("SELECT `last_ip` FROM `players` WHERE `id`=?", punish.getPlayerID());
            // Querying by last IP as well as by player id lets mutes issued to the address show up
            // alongside those issued to the account.
            String ip = record.get("last_ip", String.class);
            Result<Record> bans = SQL.getJooq().fetch("SELECT `time`, `expires_on`, `cause` FROM `punishments_history` WHERE (player_id=? OR player_ip=?) AND `type`=\"mute\" ORDER BY `time` DESC LIMIT 5", punish.getPlayerID(), ip);
            if (bans.size() == 0) return;
            StringBuilder bansHistoryString = new StringBuilder();
            bans.forEach(recordBan -> {
                long time = recordBan.get("time", Timestamp.class).getTime();
                Date date = new Date(time);
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                // The duration is (expires_on - time) / 1000 seconds; for example, a mute issued
                // at 0 ms that expires at 600,000 ms is shown as 600 seconds.
                long expires_on = recordBan.get("expires_on", Timestamp.class).getTime();
                bansHistoryString.append("§7[").append(format.format(date)).append("] ").append("§7за ").append(recordBan.get("cause", String.class)).append("§7на ").append(TimeUtils.displaySecond(-(time-expires_on)/1000, session.getLang())).append("\n");
            });
            addItem(new GuiItem(this, 9, 6, new ItemStack(MaterialUtils.getMaterial("BOOK_AND_QUILL")), bansHistoryString.toString()) {
                @Override
                public void click(InventoryClickEvent event) {
                }
            });
        });
        // Nine reasons fit per row: x runs from 1 to 9, and reaching 10 resets it to 1 on the next
        // row.
        int x = 1, y = 1;
        for (String reason : reasons) {
            addItem(new GuiItem(this, x++, y, RandomUtils.getRandomObject(banners), "§7"+Message.getTranslation(reason, session.getLang())) {
                @Override
                public void click(InventoryClickEvent event) {
                    // Loading PlayerData happens on the async scheduler; the inventory close is
                    // sent back through Scheduler, and the message goes to the staff member.
                    AsyncScheduler.run(() -> {
                        PlayerData playerData = PunishService.getInstance().getPlayerService().getPlayer(punish.getPlayerID());
                        // The reason is translated into the target's language before being stored,
                        // so later steps see it as the target will.
                        punish.setReason(Message.getTranslation(reason, playerData.getLang()));
                        Scheduler.run(() -> session.getPlayer().closeInventory());
                        session.sendTranslation("libs.punish.time", "%player%", playerData.getName(), "%reason%", Message.getTranslation(reason, playerData.getLang()));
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
                // Clearing the type while leaving the PunishedPlayer in the metadata keeps the
                // target available to IndividualGuiPunish, which removes it on construction.
                punish.setType(null);
                session.getPlayer().closeInventory();
                guiService.openGui(session, IndividualGuiPunish.class);
            }
        });
    }
}
