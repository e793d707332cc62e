/*
 * Builds a menu of mute reasons for the player held in the session's "punish" metadata, read from
 * the punish config's "mutes" list. Clicking a reason's random-coloured banner stores that reason,
 * translated for the target, on the shared Punish and confirms it to the moderator. An async query
 * adds a book with the five latest mutes, and an arrow at (1, 6) clears the type and reopens the
 * rule menu.
 */
package net.drasavel.bukkit.service.punish.gui;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.punish.Punish;
import net.drasavel.bukkit.service.punish.PunishService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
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
		// The Punish stays in the session because getMetadata does not remove it; a Punish must
		// already be stored there.
		Punish punish = (Punish) session.getMetadata("punish");
		setTitle(Message.getTranslation("punish.mute.title",
				session.getLang(), "%player%", punish.getPlayerName()));

		List<String> reasons = PunishService.getInstance().getConfig()
				.getStringList("mutes");

		// One banner per DyeColor with only a base pattern; each button takes a random one.
		List<ItemStack> banners = new ArrayList<>();

		for (DyeColor color : DyeColor.values())
			banners.add(ItemStackUtils.createBanner(Collections
					.singletonList(new Pattern(color, PatternType.BASE))));

		// An empty "mutes" list yields only a placeholder bucket; the early return also skips the
		// history book and the back arrow.
		if (reasons.isEmpty()) {
			addItem(new GuiItemText(this, 5, 2, MaterialUtils
					.getMaterial("BUCKET"), "меню_пусто"));
			return;
		}

		AsyncScheduler.run(() -> {
			Record record = SQL
					.getJooq()
					.fetchOne(
							"SELECT `last_ip` FROM `players` WHERE "
									+ "`id`=?", punish.getPlayerID());
			String ip = record.get("last_ip", String.class);

			// Rows have type "mute", matched by account id or last IP, newest first, at most five;
			// none means no book.
			Result<Record> bans = SQL
					.getJooq()
					.fetch("SELECT `time`, `expires_on`, `cause` "
							+ "FROM `punishments_history` WHERE (player_id=? OR player_ip=?) AND "
							+ "`type`=\"mute\" ORDER BY `time` DESC LIMIT 5", punish.getPlayerID(),
							ip);

			if (bans.size() == 0)
				return;

			StringBuilder bansHistoryString = new StringBuilder();
			bans.forEach(recordBan -> {
				long time = recordBan.get("time", Timestamp.class).getTime();
				Date date = new Date(time);
				SimpleDateFormat format = new SimpleDateFormat(
						"dd.MM.yyyy HH:mm:ss");
				// (expires_on - time) / 1000 gives the shown length: a mute at 2,000,000 ms ending
				// at 2,600,000 ms shows 600 seconds.
				long expires_on = recordBan.get("expires_on", Timestamp.class)
						.getTime();

				bansHistoryString.append("§7[").append(format.format(date))
						.append("] ").append("§7за ")
						.append(recordBan.get("cause", String.class))
						.append("§7на ")
						.append(TimeUtils.displaySecond(-(time - expires_on)
								/ 1000L, session.getLang())).append("\n");
			});

			addItem(new GuiItem(this, 9, 6, new ItemStack(
					MaterialUtils.getMaterial("BOOK_AND_QUILL")),
					bansHistoryString.toString()) {
				@Override
				public void click(InventoryClickEvent event) {
				}
			});
		});

		// Grid placement: x runs 1 to 9 and wraps to 1 on the next row when it hits 10, so reasons
		// 9 and 10 land at (9, 1) and (1, 2).
		int x = 1, y = 1;

		for (String reason : reasons) {
			addItem(new GuiItem(this, x++, y,
					RandomUtils.getRandomObject(banners), "§7"
							+ Message.getTranslation(reason, session.getLang())) {
				@Override
				public void click(InventoryClickEvent event) {
					session.getPlayer().closeInventory();
					AsyncScheduler
							.run(() -> {
								// Loaded off the click thread so the stored reason and the
								// moderator's confirmation are in the target's language.
								PlayerData playerData = PunishService
										.getInstance().getPlayerService()
										.getPlayer(punish.getPlayerID());

								punish.setReason(Message.getTranslation(
										reason, playerData.getLang()));

								session.sendTranslation("libs.punish.time",
										"%player%", playerData.getName(),
										"%reason%", Message.getTranslation(
												reason, playerData.getLang()));
							});
				}
			});

			if (x == 10) {
				x = 1;
				y++;
			}
		}

		addItem(new GuiItem(this, 1, 6,
				new ItemStack(MaterialUtils.getMaterial("ARROW")),
				Message.getTranslation("punish.return", session.getLang())) {

			@Override
			public void click(InventoryClickEvent event) {
				// Drops the type chosen on the shared Punish, then closes the inventory and opens
				// the rule menu.
				punish.setType(null);
				session.getPlayer().closeInventory();
				guiService.openGui(session, IndividualGuiPunish.class);
			}
		});
	}
}
