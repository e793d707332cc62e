/*
 * Builds a menu of ban reasons for the player held in the session's "punish" metadata, taken from
 * the punish config's "bans" list. Each reason is a random-coloured banner whose click stores the
 * translated reason on the shared Punish and echoes it to the moderator. A background query adds a
 * book with the target's five latest bans, and an arrow clears the type and reopens the rule menu.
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

public class IndividualGuiBan extends IndividualGuiMenu {

	public IndividualGuiBan(String key, Session session) {
		super(key, session, 6, "libs:punish.ban.title");
		// Requires a Punish under "punish"; getMetadata leaves it in the session, unlike the rule
		// menu, which removes it.
		Punish punish = (Punish) session.getMetadata("punish");
		setTitle(Message.getTranslation("punish.ban.title",
				session.getLang(), "%player%", punish.getPlayerName()));

		List<String> reasons = PunishService.getInstance().getConfig()
				.getStringList("bans");

		List<ItemStack> banners = new ArrayList<>();

		for (DyeColor color : DyeColor.values())
			banners.add(ItemStackUtils.createBanner(Collections
					.singletonList(new Pattern(color, PatternType.BASE))));

		// With no reasons only a placeholder bucket is shown and the constructor returns, skipping
		// the history book and the return arrow.
		if (reasons.isEmpty()) {
			addItem(new GuiItemText(this, 5, 2, MaterialUtils
					.getMaterial("BUCKET"), "меню_пусто"));
			return;
		}

		// Runs off the calling thread, so the book may be added after the rest of the menu is
		// built.
		AsyncScheduler.run(() -> {
			Record record = SQL
					.getJooq()
					.fetchOne(
							"SELECT `last_ip` FROM `players` WHERE "
									+ "`id`=?", punish.getPlayerID());
			String ip = record.get("last_ip", String.class);

			// Matches by account id or by last IP, newest first, at most five rows; an empty
			// result adds no book.
			Result<Record> bans = SQL
					.getJooq()
					.fetch("SELECT `time`, `expires_on`, `cause` "
							+ "FROM `punishments_history` WHERE (player_id=? OR player_ip=?) AND "
							+ "`type`=\"ban\" ORDER BY `time` DESC LIMIT 5", punish.getPlayerID(),
							ip);

			if (bans.size() == 0)
				return;

			StringBuilder bansHistoryString = new StringBuilder();
			bans.forEach(recordBan -> {
				long time = recordBan.get("time", Timestamp.class).getTime();
				Date date = new Date(time);
				SimpleDateFormat format = new SimpleDateFormat(
						"dd.MM.yyyy HH:mm:ss");
				// Duration in seconds is (expires_on - time) / 1000: issued at 1,000,000 ms and
				// expiring at 4,600,000 ms gives 3600.
				long expires_on = recordBan.get("expires_on", Timestamp.class)
						.getTime();

				bansHistoryString.append("§7[").append(format.format(date))
						.append("] ").append("§7за ")
						.append(recordBan.get("cause", String.class))
						.append("§7на ")
						.append(TimeUtils.displaySecond(-(time - expires_on)
								/ 1000L, session.getLang())).append("\n");
			});

			addItem(new GuiItem(this, 8, 6, new ItemStack(
					MaterialUtils.getMaterial("BOOK_AND_QUILL")),
					bansHistoryString.toString()) {
				@Override
				public void click(InventoryClickEvent event) {
				}
			});
		});

		// Buttons fill columns 1 to 9; when x reaches 10 it wraps to column 1 of the next row, so
		// the tenth reason sits at (1, 2).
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
								// The target's PlayerData is loaded so the stored reason and the
								// confirmation use the target's language, not the moderator's.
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

		addItem(new GuiItem(this, 9, 6, new ItemStack(
				MaterialUtils.getMaterial("ARROW")), Message.getTranslation(
				"punish.return", session.getLang())) {

			@Override
			public void click(InventoryClickEvent event) {
				// Clears the type chosen on the shared Punish before returning to the rule menu.
				punish.setType(null);
				session.getPlayer().closeInventory();
				guiService.openGui(session, IndividualGuiPunish.class);
			}
		});
	}
}
