/*
 * Builds a menu of warning reasons from the punish config's "warns" list for the player held in
 * the session's "punish" metadata. Clicking a reason's banner translates it into the target's
 * language, publishes an /ans command with the target's name and reason over Redis, then clears
 * the reason and the session entry. An arrow at (1, 6) clears the type and reopens the rule menu.
 */
package net.drasavel.bukkit.service.punish.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.punish.Punish;
import net.drasavel.bukkit.service.punish.PunishService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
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
		// Read without removal; the click handler removes the entry after publishing.
		Punish punish = (Punish) session.getMetadata("punish");
		setTitle(Message.getTranslation("punish.warn.title",
				session.getLang(), "%player%", punish.getPlayerName()));

		List<String> reasons = PunishService.getInstance().getConfig()
				.getStringList("warns");

		List<ItemStack> banners = new ArrayList<>();

		for (DyeColor color : DyeColor.values())
			banners.add(ItemStackUtils.createBanner(Collections
					.singletonList(new Pattern(color, PatternType.BASE))));

		// No warns configured: placeholder bucket only, and the return arrow is skipped too.
		if (reasons.isEmpty()) {
			addItem(new GuiItemText(this, 5, 2, MaterialUtils
					.getMaterial("BUCKET"), "меню_пусто"));
			return;
		}

		// Columns 1 to 9, wrapping to the next row at 10; the tenth reason goes to (1, 2).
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
								PlayerData playerData = PunishService
										.getInstance().getPlayerService()
										.getPlayer(punish.getPlayerID());

								punish.setReason(Message.getTranslation(
										reason, playerData.getLang()));

								// With name Player1 and reason R the published command is "/ans
								// Player1 R".
								PlayerChatPacket playerChatPacket = new PlayerChatPacket(
										session.getId(),
										String.format("/ans %s %s",
											punish.getPlayerName(), punish.getReason()),
										PlayerChatPacket.Direction.BUNGEE);
								Redis.getJedis().publish(
										PlayerChatPacket.CHANNEL,
										playerChatPacket.serialize());
								// The reason is already in the formatted command, so clearing it
								// here leaves the shared Punish empty for a later choice.
								punish.setReason(null);
								session.removeMetadata("punish");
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
				punish.setType(null);
				session.getPlayer().closeInventory();
				guiService.openGui(session, IndividualGuiPunish.class);
			}
		});
	}
}
