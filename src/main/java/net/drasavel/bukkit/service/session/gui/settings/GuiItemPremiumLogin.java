/*
 * Switch for the player's premium login mode, with the player's own head as its icon. Turning it
 * off succeeds only after an asynchronous query finds a stored password. Turning it on first goes
 * through the confirm service. A change that goes through is written to the players table. It is
 * also published on the Redis channel "premium.change" as the player name and the new value joined
 * by a separator character, and kept in session metadata under "GuiItemPremiumLogin".
 */
package net.drasavel.bukkit.service.session.gui.settings;

import java.util.Objects;

import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemSwitch;
import net.drasavel.bukkit.service.session.SessionService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

public class GuiItemPremiumLogin extends GuiItemSwitch {

	public GuiItemPremiumLogin(IndividualGuiMenu individualGuiMenu, int x, int y) {
		super(individualGuiMenu, x, y, ItemStackUtils.createSkinSkullByPlayer(individualGuiMenu.getSession().getPlayer()));
		setTextKey("item.loading");
		// The starting state comes from the session's player data, not from the metadata key used
		// below.
		boolean enable = getSession().getPlayerData().isPremium();
		setEnable(enable, Message.getTranslation("гуи_предмет_премиум", getSession().getLang()));
	}

	@Override
	public void onEnable(boolean enable) {
		// A request equal to the value last stored under this metadata key is dropped before any
		// query or confirmation.
		if (Objects.equals(getSession().getMetadata("GuiItemPremiumLogin"),enable)) return;
		if (!enable) {
			// premium can only be turned off when the player has a password set
			AsyncScheduler.run(() -> {
				{
					// Only whether a row exists matters, so the query selects null instead of any
					// column.
					Record pass = SQL.getJooq().fetchOne("select null from player_passwords where player_id = ?",
							getSession().getId());
					if (pass != null) {
						updatePremium(false);
					} else {
						// Without a password the switch is set back on and the player is told to
						// set one. Resetting the switch and closing the inventory are handed to the
						// main thread because this runs asynchronously.
						getSession().sendTranslation("установите.пароль");
						Scheduler.run(() -> {
							setEnable(true, Message.getTranslation("гуи_предмет_премиум", getSession().getLang()));
							getPlayer().closeInventory();
						});
					}
				}
			});
		} else {
			// The callback receives true when the player accepts. In every case the owning menu is
			// reopened afterwards.
			SessionService.getInstance().getConfirmService()
					.confirm(getSession(),
							Message.getTranslation("вы.уверены.что.хотите.включить.лицензию", getSession().getLang()),
							result -> {
								if (result) {
									setEnable(true,
											Message.getTranslation("гуи_предмет_премиум", getSession().getLang()));
									updatePremium(true);
								}
								((IndividualGuiMenu) getGuiMenu()).openOwner();
							});
			// Right after the confirmation is requested the switch is shown off again. Only a true
			// result in the callback turns it on and saves it.
			setEnable(false, Message.getTranslation("гуи_предмет_премиум", getSession().getLang()));
		}
	}

	/**
	 * The database update, the publish and the metadata write run in that order inside a single
	 * asynchronous task.
	 */
	private void updatePremium(boolean premium) {
		AsyncScheduler.run(() -> {
			SQL.getJooq().execute("UPDATE `players` SET `premium`=? WHERE `id`=?", premium, getSession().getId());
			Redis.getJedis().publish("premium.change", getSession().getName() + '☭' + premium);
			getSession().setMetadata("GuiItemPremiumLogin", premium);
		});
	}
}
