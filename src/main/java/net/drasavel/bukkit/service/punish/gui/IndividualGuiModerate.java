/*
 * Builds a moderator's action menu for the player named in the session's "moderate" metadata,
 * which the constructor removes and captures. One button starts punishment by putting a new Punish
 * into the session and opening the rule menu; the others close the inventory and run chat commands
 * with the target's name, some routed through /bungeechat. The teleport button first looks up the
 * target's server in Redis, switches there, then publishes follow-up actions for the moderator's
 * session.
 */
package net.drasavel.bukkit.service.punish.gui;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.punish.Moderate;
import net.drasavel.bukkit.service.punish.Punish;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

import redis.clients.jedis.Response;

import ua.lokha.jediswrapper.JedisPipeline;
import ua.lokha.jediswrapper.JedisWrapper;

public class IndividualGuiModerate extends IndividualGuiMenu {

	/**
	 * Used by the punishment button to reload and open the rule menu.
	 */
	private final GuiService guiService = DefaultGuiService.getInstance();

	public IndividualGuiModerate(String key, Session session) {
		super(key, session, 3, "lang:libs.moderate.title");
		// The Moderate is taken out of the session here and kept only in the variable the click
		// handlers capture.
		Moderate moderate = session.removeMetadata("moderate", Moderate.class);
		setTitle(Message.getTranslation("libs.moderate.title",
				session.getLang(), "%player%", moderate.getPlayerName()));

		addItem(new GuiItem(this, 2, 2, new ItemStack(MaterialUtils
				.getMaterial("DIAMOND_SWORD")), "lang:libs.moderate.punishment") {
			@Override
			public void click(InventoryClickEvent event) {
				Punish punish = new Punish(moderate.getPlayerId(),
						moderate.getPlayerName());

				// The rule menu's constructor removes this "punish" entry, so it must be set
				// before that menu is opened; reloadGui is called first.
				session.setMetadata("punish", punish);
				guiService.reloadGui(IndividualGuiPunish.class);
				guiService.openGui(session, IndividualGuiPunish.class);
			}
		});

		addItem(new GuiItem(this, 3, 2, new ItemStack(MaterialUtils
				.getMaterial("PAPER")), "lang:libs.moderate.history") {
			@Override
			public void click(InventoryClickEvent event) {
				session.getPlayer().closeInventory();
				session.getPlayer()
						.chat("/bungeechat /history "
								+ moderate.getPlayerName());
			}
		});

		addItem(new GuiItem(this, 4, 2, new ItemStack(MaterialUtils
				.getMaterial("COMPASS")), "lang:libs.moderate.find") {
			@Override
			public void click(InventoryClickEvent event) {
				session.getPlayer().closeInventory();
				session.getPlayer().chat("/bungeechat /find "
						+ moderate.getPlayerName());
			}
		});

		addItem(new GuiItem(this, 5, 2, new ItemStack(MaterialUtils
				.getMaterial("ENDER_PEARL")), "lang:libs.moderate.tp") {
			@Override
			public void click(InventoryClickEvent event) {
				session.getPlayer().closeInventory();

				// The callback runs on getServer's async task; a null server means the Redis key
				// is absent, and the notonline message is sent instead of switching.
				IndividualGuiModerate.this.getServer(moderate.getPlayerId(), server -> {
					if (server == null) {
						session.sendTranslation("libs.moderate.notonline");
						return;
					}
					// The chat command is handed to Scheduler.run instead of being issued from the
					// async callback.
					Scheduler.run(() -> session.getPlayer().chat("/bungeechat /server " + server));

					// Waits three seconds after the server switch before publishing; each message
					// on "moderate.execute" is the session id, the separator character, then an
					// action, sent in this order with the teleport to the target last.
					AsyncScheduler.later(() -> {
						JedisWrapper jedis = Redis.getJedis();

						jedis.publish("moderate.execute", session.getId()
								+ "☭" + "van");
						jedis.publish("moderate.execute", session.getId()
								+ "☭" + "fly");
						jedis.publish("moderate.execute", session.getId()
								+ "☭" + "checkcommand☭spect");
						jedis.publish("moderate.execute", session.getId()
								+ "☭" + "tp " + moderate.getPlayerName());
					}, 3, TimeUnit.SECONDS);
				});

			}
		});

		addItem(new GuiItem(this, 6, 2, new ItemStack(MaterialUtils
				.getMaterial("NAME_TAG")), "lang:libs.moderate.playeri") {
			@Override
			public void click(InventoryClickEvent event) {
				session.getPlayer().closeInventory();
				session.getPlayer().chat(
						"/playerinfo " + moderate.getPlayerName());
			}
		});

		addItem(new GuiItem(this, 7, 2,
				new ItemStack(MaterialUtils.getMaterial("BOOK")),
				"lang:libs.moderate.logs") {
			@Override
			public void click(InventoryClickEvent event) {
				session.getPlayer().closeInventory();
				session.getPlayer().chat(
						"/fullogs " + moderate.getPlayerName());
			}
		});

		addItem(new GuiItem(this, 8, 2,
				new ItemStack(MaterialUtils.getMaterial("MAP")),
				"lang:libs.moderate.multi") {
			@Override
			public void click(InventoryClickEvent event) {
				session.getPlayer().closeInventory();
				session.getPlayer().chat(
						"/bungeechat /ip " + moderate.getPlayerName());
			}
		});
	}

	/**
	 * Reads key "user:<id>:server" through a one-command pipeline on an async task and passes the
	 * value, or null if the key is absent, to the consumer; for id 42 the key is "user:42:server".
	 */
	private void getServer(int id, Consumer<String> consumer) {
		AsyncScheduler.run(() -> {
			try (JedisPipeline pipeline = Redis.getJedis().pipelined()) {
				String domain = "user:" + id + ":";
				Response<String> serverName = pipeline.get(domain + "server");

				pipeline.sync();
				consumer.accept(serverName.get());
			}
		});
	}
}
