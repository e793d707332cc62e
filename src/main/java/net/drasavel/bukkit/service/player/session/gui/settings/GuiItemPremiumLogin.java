/*
 * A switch showing whether the player logs in as a premium account, drawn as a skull with the
 * player's own skin and seeded from the session's player data. Enabling goes through a
 * confirmation prompt. Disabling first checks, off the main thread, that a password row exists. An
 * accepted change is written to the players table, published on the Redis channel premium.change
 * and cached in metadata GuiItemPremiumLogin, which onEnable compares with the request to drop
 * repeats.
 */
package net.drasavel.bukkit.service.player.session.gui.settings;

import java.util.Objects;

import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemSwitch;
import net.drasavel.bukkit.service.player.session.SessionService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

public class GuiItemPremiumLogin extends GuiItemSwitch {

	public GuiItemPremiumLogin(IndividualGuiMenu individualGuiMenu, int x, int y) {
		super(individualGuiMenu, x, y,
				ItemStackUtils.createSkinSkullByPlayer(individualGuiMenu.getSession().getPlayer()));
		// The loading text key is set before setEnable supplies the translated label.
		setTextKey("item.loading");
		boolean enable = getSession().getPlayerData().isPremium();
		setEnable(enable, Message.getTranslation("гуи_предмет_премиум", getSession().getLang()));
	}

	@Override
	public void onEnable(boolean enable) {
		// If the cached state already equals the request, nothing is done, and this also stops the
		// setEnable calls below from repeating the work.
		if (Objects.equals(getSession().getMetadata("GuiItemPremiumLogin"), enable)) {
			return;
		}
		// Turning premium off needs a stored password. Without one, the player is told to set a
		// password, and the switch is turned back on and the inventory closed on the main thread.
		if (!enable) {
			AsyncScheduler.run(() -> {
				// Selecting null only tests whether a row exists. fetchOne returns null when the
				// player has no password row.
				Record pass = SQL.getJooq().fetchOne("select null from player_passwords where player_id = ?",
						getSession().getId());
				if (pass != null) {
					updatePremium(false);
				} else {
					getSession().sendTranslation("установите.пароль");
					// This branch runs inside the async task, so the item change and closing the
					// inventory are queued back on the main thread.
					Scheduler.run(() -> {
						setEnable(true, Message.getTranslation("гуи_предмет_премиум", getSession().getLang()));
						getPlayer().closeInventory();
					});
				}
			});
		} else {
			// The callback runs after the player answers. The owner menu is reopened whatever the
			// answer, but only a yes turns the switch on and stores premium.
			SessionService.getInstance().getConfirmService().confirm(getSession(),
					Message.getTranslation("вы.уверены.что.хотите.включить.лицензию", getSession().getLang()), result -> {
						if (result) {
							setEnable(true, Message.getTranslation("гуи_предмет_премиум", getSession().getLang()));
							updatePremium(true);
						}
						((IndividualGuiMenu) getGuiMenu()).openOwner();
					});
			// Stays off until the player confirms
			setEnable(false, Message.getTranslation("гуи_предмет_премиум", getSession().getLang()));
		}
	}

	/**
	 * The database update, the Redis publish and the metadata write happen in that order inside
	 * one async task, so the cache changes only after the update. Enabling for a player publishes
	 * the name, a separator character and then true.
	 */
	private void updatePremium(boolean enablePremium) {
		AsyncScheduler.run(() -> {
			SQL.getJooq().execute("UPDATE `players` SET `premium`=? WHERE `id`=?", enablePremium,
					getSession().getId());
			Redis.getJedis().publish("premium.change", getSession().getName() + "☭" + enablePremium);
			getSession().setMetadata("GuiItemPremiumLogin", enablePremium);
		});
	}

}
