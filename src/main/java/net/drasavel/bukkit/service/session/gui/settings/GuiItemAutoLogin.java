/*
 * On/off switch for a player's auto-login flag. The constructor asks session metadata under
 * "GuiItemAutoLogin" for the value. Its loader reads the players table off the main thread, then
 * hands the result back through Scheduler.run, where the switch is labelled and set on the primary
 * thread. A toggle stores the new value in metadata at once and writes it to the database
 * asynchronously.
 */
package net.drasavel.bukkit.service.session.gui.settings;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemSwitch;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

public class GuiItemAutoLogin extends GuiItemSwitch {

	public GuiItemAutoLogin(IndividualGuiMenu individualGuiMenu, int x, int y) {
		super(individualGuiMenu, x, y, MaterialUtils.getMaterial("IRON_DOOR"));
		Session user = getSession();

		// cached value is used if present, otherwise it is loaded from the database
		user.getMetadata("GuiItemAutoLogin", BukkitUtils.primaryThread(
				enable -> setEnable((Boolean) enable, Message.getTranslation("гуи_предмет_автозаход", getSession().getLang()))),
				load -> AsyncScheduler.run(() -> {
					// The single row for this session's id is read, and its auto_login column is
					// taken as a boolean.
					Boolean autoLogin = SQL.getJooq()
							.fetchOne("select auto_login from players where id = ?", getSession().getId())
							.get("auto_login", boolean.class);
					Scheduler.run(() -> load.accept(autoLogin));
				}));
	}

	@Override
	public void onEnable(boolean enable) {
		// Metadata is updated before the asynchronous write, so the constructor's metadata lookup
		// can serve the new value without waiting for the database.
		getSession().setMetadata("GuiItemAutoLogin", enable);
		AsyncScheduler.run(() -> SQL.getJooq().execute("UPDATE `players` SET `auto_login`=? WHERE `id`=?", enable,
				getSession().getId()));
	}
}
