/*
 * Builds the rule menu for the player in the session's "punish" metadata, which the constructor
 * removes and captures. Each rule with a reason becomes a random-coloured banner labelled with its
 * translated text; clicking it computes a punishment time for the target and publishes, with
 * BUNGEE direction over Redis, a chat command for that rule's type.
 */
package net.drasavel.bukkit.service.punish.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.punish.Punish;
import net.drasavel.bukkit.service.punish.PunishService;
import net.drasavel.bukkit.service.punish.Rule;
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

public class IndividualGuiPunish extends IndividualGuiMenu {

	public IndividualGuiPunish(String key, Session session) {
		super(key, session, 6, "lang:libs.punish.title");
		// Removed here, so a later menu that reads "punish" needs it set again, as the moderate
		// menu does before opening this one.
		Punish punish = session.removeMetadata("punish", Punish.class);

		setTitle(Message.getTranslation("libs.punish.title",
				session.getLang(), "%player%", punish.getPlayerName()));

		HashMap<String, Rule> rules = PunishService.getInstance().getRules();

		List<ItemStack> banners = new ArrayList<>();

		for (DyeColor color : DyeColor.values())
			banners.add(ItemStackUtils.createBanner(Collections
					.singletonList(new Pattern(color, PatternType.BASE))));

		if (rules.isEmpty()) {
			addItem(new GuiItemText(this, 5, 2, MaterialUtils
					.getMaterial("BUCKET"), "меню_пусто"));
			return;
		}

		int x = 1, y = 1;

		for (Rule rule : rules.values()) {
			// Rules without a reason get no button and take no grid slot.
			if (rule.getReason() == null)
				continue;

			addItem(new GuiItem(this, x++, y,
					RandomUtils.getRandomObject(banners), "§7"
							+ Message.getTranslation("rule." + rule.getNumber(),
									session.getLang(), "{rule}", rule.getText())) {
				@Override
				public void click(InventoryClickEvent event) {
					session.getPlayer().closeInventory();
					AsyncScheduler.run(() -> {
						PlayerData playerData = PunishService.getInstance().getPlayerService().getPlayer(punish.getPlayerID());
						// The inner task uses the captured Punish, so the outer task removing
						// "punish" from the session does not affect it; the reason is set, sent
						// and cleared on this object.
						AsyncScheduler.run(() -> {
							punish.setReason(Message.getTranslation(
									rule.getReason(), playerData.getLang()));

							long time = PunishService.getInstance().getPunishTime(rule, playerData);
							System.out.println("time: " + time);

							// For type "ban", name Player1, time 3600 and reason R the command is
							// "/ban Player1 3600 R".
							PlayerChatPacket playerChatPacket = new PlayerChatPacket(
									session.getId(),
									String.format("/" + rule.getType() + " %s %s %s",
											punish.getPlayerName(), time, punish.getReason()),
									PlayerChatPacket.Direction.BUNGEE);
							Redis.getJedis().publish(PlayerChatPacket.CHANNEL, playerChatPacket.serialize());
							punish.setReason(null);
						});
						session.removeMetadata("punish");
					});

				}
			});

			// After column 9 the next rule starts at column 1 one row down.
			if (x == 10) {
				x = 1;
				y++;
			}
		}
	}
}
