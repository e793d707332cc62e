/*
 * Grants a one-time "bonus" content reward to a player, and only on hub servers. A session
 * metadata flag answers repeat calls from memory. The persistent record is a row in
 * player_site_bonus, which is checked and written inside an AsyncScheduler task. The flag is set
 * after either outcome, so each later call in that session skips the database.
 */
package net.drasavel.bukkit.service.sitebonus;

import java.util.Collection;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.ContentService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BonusCommand extends BukkitCommand {
	private static final Logger log = Logger.getLogger(BonusCommand.class.getName());

	@Autowired
	private ContentService contentService;

	public BonusCommand() {
		super("bonus", null);
	}

	@Override
	public Collection<String> tab(CommandEvent event) {
		return null;
	}

	@Override
	public void execute(CommandEvent event) {
		event.requireSenderPlayer();
		Session session = event.getSession();
		// On any non-hub server the player only gets a message, and no query is made.
		if (!GameType.HUB.has(ServerUtils.CURRENT_SERVER_NAME)) {
			session.sendTranslation("иди_в_хаб");
			return;
		}
		if (!session.hasMetadata("site_bonus")) {
			AsyncScheduler.run(() -> {
				Record record = SQL.getJooq().fetchOne("SELECT * FROM `player_site_bonus` WHERE `player_id`=?",
						session.getId());
				if (record != null) {
					session.sendTranslation("вы_уже_получили_бонус");
				} else {
					// The row is inserted before the content is handed out, so the claim is
					// recorded even if giving fails further down.
					SQL.getJooq().fetch("INSERT INTO `player_site_bonus` (`player_id`) VALUES (?)",
							session.getId());
					Content content = contentService.getContent("bonus");
					// If no content is registered under "bonus", the claim is still recorded and
					// the sound and reward message still play; only a severe log entry marks the
					// miss.
					if (content != null) {
						content.give(session.getId());
						log.info("Игроку " + session.getId() + " был выдан контент '" + content.getName(Lang.RU)
								+ "' (key = " + "bonus" + ").");
					} else {
						log.severe("Не удалось выдать '" + "bonus" + "' игроку " + session.getId() + " т.к. такого контента нет.");
					}
					PlayerUtils.sendSoundMegaReward(session.getPlayer());
					session.sendTranslation("site_bonus.reward");
				}
				// This is set in both branches, so the next /bonus in this session takes the else
				// branch without querying.
				session.setMetadata("site_bonus", true);
			});
		} else {
			session.sendTranslation("вы_уже_получили_бонус");
		}
	}

}
