/*
 * Handles a moderation command that takes one player name and sends the sender a multi-line report
 * about that player. `execute` clears the cache entry for the name first, then does all lookups
 * and text building inside the task passed to `AsyncScheduler.run`. The report combines
 * `PlayerData` fields, display names from `DisplayNameService`, the last server from
 * `getLastServerSync` (falling back to the hub), and every punishment row that matches either the
 * player id or the player's last IP. Tab completion defers to the event's default.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.LastServerService;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.util.ProtocolVersion;

import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class PlayerInfoCommand extends BukkitCommand {
    @Autowired
    private DisplayNameService displayNameService;
    @Autowired
    private LastServerService lastServerService;
    @Autowired
    private BukkitServerService serverService;
    @Autowired
    private PlayerService playerService;

    public PlayerInfoCommand() {
        // Registers the command name "playerinfo"; the second argument is the permission node for
        // the command.
        super("playerinfo", "drasavel.libs.command.playerinfo");
    }

    @Override
    @Nullable
    public Collection<String> tab(CommandEvent event) {
        return event.defaultTabComplete();
    }

    @Override
    public void execute(CommandEvent event) {
        // Checked before `arg(0)` is read below.
        event.requireSize(1);

        String playerName = event.arg(0);

        // Runs before the async task is scheduled, so the cache entry for this name is cleared
        // before `getPlayer` is called.
        playerService.removeCache(playerName);

        AsyncScheduler.run(() -> {
            PlayerData playerData = playerService.getPlayer(playerName);

            // For an unknown name, the sender gets only this translation-key message and no report
            // is built.
            if (playerData == null) {
                event.getSender().sendMessage("key:error.игрок_не_найден");
                return;
            }

            Lang lang = event.getSenderLang();
            String ip = playerData.getLastIp();
            String name = displayNameService.getDisplayName(playerData.getId());

            StringBuilder info = new StringBuilder("§eОб игроке: ");
            info.append("\n§f● §7Ник: ").append(name).append("§r");
            info.append("\n§f● §7Идентификатор: ").append(playerData.getId());
            info.append("\n§f● §7Язык: ").append(
                    Optional.ofNullable(playerData.getLang()).map(Enum::name).orElse("Неизвестен")
            );
            // Elapsed time is negated before it is passed to `displaySecond`, so past moments are
            // non-positive. For example, a last login 90.5 s ago gives -(90500) / 1000 = -90,
            // because integer division truncates toward zero.
            info.append("\n§a● §7Последний вход: ").append(TimeUtils.displaySecond(
                    -(System.currentTimeMillis() - playerData.getLastOnline()) / 1000, lang
            ));
            info.append("\n§a● §7Регистрация: ").append(TimeUtils.displaySecond(
                    -(System.currentTimeMillis() - playerData.getRegistration()) / 1000, lang
            ));
            // Seconds online become whole hours and the remainder is dropped: 7199 s shows as 1
            // hour.
            info.append("\n§a● §7Наиграно: ").append(TimeUtils.displayHour(
                    TimeUnit.SECONDS.toHours(playerData.getSecondsOnline()), lang
            ));

            String region = playerData.getRegion();
            info.append("\n§b● §7Страна: ");

            // Only RU, UA and BY are replaced with country names; any other region code is
            // appended exactly as returned.
            if (region.equals("RU")) region = "Россия";
            if (region.equals("UA")) region = "Украина";
            if (region.equals("BY")) region = "Беларусь";

            info.append(region);
            info.append("\n§d● §7Автологин: ").append(playerData.isAutoLogin());
            info.append("\n§d● §7Лицензия: ").append(playerData.isPremium());
            info.append("\n§d● §7Версия: ").append(ProtocolVersion.getVersion(playerData.getVersion()).getName());
            // The last-server lookup runs inline within this async task.
            info.append("\n§d● §7Последний сервер: ").append(getLastServerSync(playerData.getId()).getName());

            // Placeholders bind in order, first the player id and then the last IP. Rows recorded
            // against that IP are therefore listed even when they belong to another player id.
            Result<Record> fetch = SQL.getJooq().fetch("SELECT `banned_by`, `cause`, `time`, `expires_on`, `player_ip`, `type` FROM `punishments` WHERE `player_id`=? OR `player_ip`=?", playerData.getId(), ip);
            info.append("\n§c● §7Наказания: ");

            if (fetch.size() == 0) {
                info.append("-");
            } else {
                // Gathers the `banned_by` ids of all rows and resolves them in one
                // `getDisplayNames` call. The loop below then reads each name from this map.
                Map<Integer, String> names = displayNameService.getDisplayNames(fetch.map(recordBan ->
                        recordBan.get("banned_by", int.class)
                ));

                fetch.forEach(recordBan -> {
                    info.append("\n    §7").append(recordBan.get("type", String.class).toUpperCase()).append(": ");

                    String player_ip = recordBan.get("player_ip", String.class);

                    // A null `player_ip` marks a name-based punishment; a non-null value marks an
                    // IP punishment.
                    info.append("\n      §7Тип: "). append(player_ip == null ? "По нику" : "По IP");
                    info.append("\n      §7Наказан игроком: "). append(names.get(recordBan.get("banned_by", int.class))).append("§r");
                    info.append("\n      §7Причина: ").append(recordBan.get("cause", String.class));

                    long time = recordBan.get("time", Timestamp.class).getTime();
                    long expires_on = recordBan.get("expires_on", Timestamp.class).getTime();

                    // `time` lies in the past, so this value is negative, the same convention as
                    // the login lines above.
                    info.append("\n      §7Когда наказан: ").append(TimeUtils.displaySecond(-(System.currentTimeMillis() - time) / 1000, lang));
                    // This works out to (expires_on - now) / 1000. It is positive while the
                    // punishment is still running, for example 3600 when it ends in one hour, and
                    // negative once it has expired.
                    info.append("\n      §7Сколько осталось: ").append(TimeUtils.displaySecond(-(System.currentTimeMillis() - expires_on) / 1000, lang));

                    // Total length in seconds. A punishment from noon to noon the next day gives
                    // 86400000 / 1000 = 86400.
                    info.append("\n      §7Наказан на: ").append(TimeUtils.displaySecond((expires_on - time) / 1000, lang));
                });
            }

            event.getSender().sendMessage(info.toString());
        });
    }

    /**
     * Looks up the server id stored for the player and returns that server, or the hub when
     * `getServer` yields null for the id.
     */
    private BukkitServer getLastServerSync(int playerId) {
        BukkitServer type = serverService.getHub();

        int lastServerId = lastServerService.getLastServer(playerId);
        BukkitServer lastServer = serverService.getServer(lastServerId);

        if (lastServer != null) {
            type = lastServer;
        }

        return type;
    }
}
