/*
 * Shows a switch in the settings menu that toggles automatic login, backed by the auto_login
 * column of the players table and cached in session metadata under GuiItemAutoLogin. The
 * constructor asks the session for the cached value and supplies a loader that reads the column
 * off the main thread. The switch is then set on the primary thread. Toggling writes the cache at
 * once and the database asynchronously.
 */
package net.drasavel.bukkit.service.player.session.gui.settings;

import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemSwitch;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

public class GuiItemAutoLogin extends GuiItemSwitch {

	public GuiItemAutoLogin(IndividualGuiMenu individualGuiMenu, int x, int y) {
		super(individualGuiMenu, x, y, MaterialUtils.getMaterial("IRON_DOOR"));
		getSession().getMetadata("GuiItemAutoLogin", BukkitUtils.primaryThread(enable -> {
			setEnable((Boolean) enable, Message.getTranslation("гуи_предмет_автозаход", getSession().getLang()));
		}), load -> AsyncScheduler.run(() -> {
			// The query runs inside the async task, so it stays off the main thread.
			Boolean autoLogin = SQL.getJooq()
					.fetchOne("select auto_login from players where id = ?", getSession().getId()).get("auto_login",
							boolean.class);
			// The loaded value goes back through Scheduler.run, so the loader's consumer gets it
			// from the scheduler and not from the async thread.
			Scheduler.run(() -> load.accept(autoLogin));
		}));
	}

	@Override
	public void onEnable(boolean enable) {
		// The metadata is written before the asynchronous UPDATE, so a later read of the cache
		// sees the new state even while the database write is still pending.
		getSession().setMetadata("GuiItemAutoLogin", enable);
		AsyncScheduler.run(() -> {
			SQL.getJooq().execute("UPDATE `players` SET `auto_login`=? WHERE `id`=?", enable, getSession().getId());
		});
	}
}
