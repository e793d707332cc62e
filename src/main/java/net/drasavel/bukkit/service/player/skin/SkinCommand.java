/*
 * Handles the "skin" command, also reachable as "setskin" and "скин". It lets a player change
 * their skin by name, trying the database first and Mojang second. The lookup runs on
 * AsyncScheduler. setSkinAndSaveDB then applies the skin through Scheduler and records its name in
 * the player_skin table. Each outcome, including each known failure, is reported to the player as
 * a translation key.
 */
package net.drasavel.bukkit.service.player.skin;

import java.util.Collection;
import java.util.Objects;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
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

/**
 * The command is only registered when a SkinService bean exists, which the constructor needs.
 */
@ConditionalOnBean(SkinService.class)
@Component
public class SkinCommand extends BukkitCommand {

    private static final Logger log = Logger.getLogger(SkinCommand.class.getName());

    private final SkinService skinService;

    public SkinCommand(SkinService skinService) {
        super("skin", "drasavel.libs.command.skin",
                "setskin", "скин");
        this.skinService = skinService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        // Only the first argument gets completions; returning null for later arguments leaves
        // completion to the caller's default.
        if (args.length == 1) {
            return event.defaultTabComplete();
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // This must run before the cast on the next line, which assumes the sender is a Player.
        event.requireSenderPlayer();
        Player player = (Player) sender;
        Session session = Session.getSession(player);
        if (args.length == 0) {
            session.sendTranslation("использование_команды_skin");
            return;
        }
        String skinName;
        // "/skin set Notch" gives ["set","Notch"], so the name is "Notch". A bare "/skin set" has
        // a single argument, so "set" itself is taken as the name.
        if (args.length > 1 && args[0].equalsIgnoreCase("set")) {
            skinName = args[1];
        } else {
            skinName = args[0];
        }
        // The cooldown is set before the async lookup, so a lookup that fails still counts toward
        // it.
        event.setNextUseAfter(15000);
        // If the session has no "skin" metadata yet, the service's default skin is used as the
        // current skin.
        Skin currentSkin = session.getMetadata("skin", () -> skinService.getDefaultSkin());

        AsyncScheduler.run(() -> {
            // The database lookup is skipped when the requested name equals the current skin's
            // name, ignoring case. That request goes straight to Mojang and refetches the skin.
            if (!currentSkin.getName().equalsIgnoreCase(skinName)) {
                Skin skin = skinService.loadSkinDb(skinName);
                // A null result means the database has no skin under this name, so control falls
                // through to the Mojang lookup.
                if (skin != null) {
                    setSkinAndSaveDB(player, skin);
                    session.sendTranslation("установка.скина.SUCCESS_GET");
                    return;
                }
            }
            try {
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
     * Applies a skin to the player and persists it. The session may be null, in which case the
     * skin is applied but nothing is stored.
     */
    public void setSkinAndSaveDB(Player player, Skin skin) {
        Session session = Session.getSession(player);
        Skin previouslySkin = null;
        if (session != null) {
            previouslySkin = session.getMetadata("skin");
        }
        // The visible skin change goes through Scheduler, while the database write below goes
        // through AsyncScheduler.
        Scheduler.run(() -> PlayerUtils.setSkin(player, skin));
        // The database write is skipped when the skin equals the one already in the session
        // metadata, compared with Objects.equals.
        if (session != null && !Objects.equals(previouslySkin, skin)) {
            AsyncScheduler.run(() -> {
                // REPLACE INTO keeps one row per player_id, overwriting any earlier skin name for
                // that player.
                SQL.getJooq().execute("REPLACE INTO `player_skin`(`player_id`, `skin`) VALUES (?,?)", session.getId(), skin.getName());
            });

        }
    }
}
