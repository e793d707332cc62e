/*
 * Lets a player change skin by name, as /skin <name> or /skin set <name>. Unless the name matches
 * the current skin, the database copy is tried first and Mojang is the fallback. Lookups run in an
 * AsyncScheduler task. setSkinAndSaveDB applies the skin through Scheduler and stores its name in
 * player_skin when it differs from the session's skin.
 */
package net.drasavel.bukkit.service.skin;

import java.util.Collection;
import java.util.Objects;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.PlayerNotFoundSkinException;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.Skin;
import net.drasavel.core.api.SkinService;
import net.drasavel.core.api.TooManyRequestSkinException;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(SkinService.class)
@Component
public class SkinCommand extends BukkitCommand {
	private static final Logger log = Logger.getLogger(SkinCommand.class.getName());

	private final SkinService skinService;

	public SkinCommand(SkinService surSkin) {
		super("skin", "drasavel.libs.command.skin", "setskin", "скин");
		this.skinService = surSkin;
	}

	@Override
	public Collection<String> tab(CommandEvent event) {
		String[] args = event.getArgs();
		// Only the first argument gets completion.
		if (args.length == 1) {
			return event.defaultTabComplete();
		}
		return null;
	}

	@Override
	public void execute(CommandEvent event) {
		String[] args = event.getArgs();
		CommandSender sender = event.getSender();
		event.requireSenderPlayer();
		Player player = (Player) sender;
		Session session = Session.getSession(player);

		if (args.length == 0) {
			session.sendTranslation("использование_команды_skin");
			return;
		}

		String skinName;
		// "set" counts as a subcommand only when a name follows, so /skin set on its own looks up
		// a skin named "set".
		if (args.length > 1 && args[0].equalsIgnoreCase("set")) {
			skinName = args[1];
		} else {
			skinName = args[0];
		}

		// 15 * 1000L gives a 15000 ms cooldown, set before the lookup and whatever its result.
		event.setNextUseAfter(15 * 1000L);
		// Falls back to the service's default skin when the session has no "skin" metadata, so the
		// name comparison below has a skin to compare against.
		Skin currentSkin = session.getMetadata("skin", () -> skinService.getDefaultSkin());
		
		AsyncScheduler.run(() -> {
			// If the requested name equals the current skin (ignoring case), the database is
			// skipped and Mojang is asked directly, so repeating your own skin name refetches it.
			if (!currentSkin.getName().equalsIgnoreCase(skinName)) {
				// проверяем скин в бд
				Skin skin = skinService.loadSkinDb(skinName);
				if (skin != null) {
					setSkinAndSaveDB(player, skin);
					session.sendTranslation("установка.скина.SUCCESS_GET");
					return;
				}
			}

			// попытка получить скин с мойнка
			try {
				// Each known failure maps to its own message; any other exception also logs the
				// session and prints the stack trace.
				Skin skin = skinService.loadSkinMojang(skinName);
				setSkinAndSaveDB(player, skin);
				session.sendTranslation("установка.скина.SUCCESS_LOAD");
			} catch (PlayerNotFoundSkinException e) {
				session.sendTranslation("установка.скина.NOT_FOUNT_PLAYER");
			} catch (TooManyRequestSkinException e) {
				session.sendTranslation("установка.скина.WAIT_MINUTE");
			} catch (Exception e) {
				session.sendTranslation("установка.скина.UNKNOWN_ERROR");
				log.severe("Ошибка загрузки скина для игрока " + session);
				e.printStackTrace();
			}
		});
	}

	/**
	 * Reads the previous skin from session metadata before applying the new one. The database
	 * write happens only when a session exists and the skin differs by Objects.equals, so
	 * re-applying an identical skin costs no query.
	 */
	public void setSkinAndSaveDB(Player player, Skin skin) {
		Session session = Session.getSession(player);
		Skin previouslySkin = null;
		if (session != null) {
			previouslySkin = (Skin) session.getMetadata("skin");
		}

		// Applied through Scheduler.run rather than directly, because execute calls this method
		// from an AsyncScheduler task.
		Scheduler.run(() -> {
			PlayerUtils.setSkin(player, skin);
		});

		if (session != null && !Objects.equals(previouslySkin, skin)) {
			// сохраняем в базе
			AsyncScheduler.run(() -> {
				// Only the skin name is stored, not its value or signature.
				SQL.getJooq().execute("REPLACE INTO `player_skin`(`player_id`, `skin`) VALUES (?,?)", session.getId(),
						skin.getName());
			});
		}
	}

}
