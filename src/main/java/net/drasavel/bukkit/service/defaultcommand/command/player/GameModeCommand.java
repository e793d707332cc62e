/*
 * Changes the game mode of the sender, or of the player named in the second argument. The mode is
 * read first as an exact GameMode constant name and, failing that, as a number from 0 to 3 mapped
 * to survival, creative, adventure and spectator. Changing one's own mode is gated by the
 * session's per-mode permissions, and changing another player's by the
 * "drasavel.libs.command.gm.others" node, since the constructor registers no permission.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class GameModeCommand extends BukkitCommand {

    public GameModeCommand() {
        super("gm", null, "gamemode", "гм", "режим", "гейммод");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        if (args.length == 1) {
            // First-position suggestions are the enum constant names, such as SURVIVAL or
            // CREATIVE.
            return Stream.of(GameMode.values()).map(Enum::name).collect(Collectors.toList());
        } else if (args.length == 2 && event.getSender().hasPermission("drasavel.libs.command.gm.others")) {
            return event.defaultTabComplete();
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSize(1);
        GameMode gameMode = null;
        try {
            // valueOf needs the exact upper-case name; "creative" or "1" throws and goes to the
            // numeric branch.
            gameMode = GameMode.valueOf(args[0]);
        } catch (Exception e) {
            int gm = event.parseInt(args[0]);
            // The range is checked as doubles from 0 to 3; for example "2" passes and maps to
            // ADVENTURE.
            event.requireRange(gm, 0.0, 3.0);
            switch (gm) {
                case 0: gameMode = GameMode.SURVIVAL; break;
                case 1: gameMode = GameMode.CREATIVE; break;
                case 2: gameMode = GameMode.ADVENTURE; break;
                case 3: gameMode = GameMode.SPECTATOR; break;
                default: break;
            }
        }

        // Guards the case where neither branch assigned a mode.
        if (gameMode == null) {
            event.getSession().sendTranslation("chat.command.gm.null");
            return;
        }

        if (args.length == 1) {
            if (!event.getSession().hasGameModePermissions(gameMode)) {
                event.getSession().sendTranslation("gamemode.chat.нет_прав");
                return;
            }
            // Only a change to one's own mode requires a player sender; the console can use the
            // two-argument form.
            event.requireSenderPlayer();
            Player player = (Player) sender;
            player.setGameMode(gameMode);
            player.sendMessage(Message.getTranslation("гм_изменен", Session.getSession(player).getLang()).replace("%gm%", gameMode.name()));
        } else if (args.length == 2) {
            event.requirePermission("drasavel.libs.command.gm.others");
            Player player = event.getPlayer(args[1]);
            player.setGameMode(gameMode);
            sender.sendMessage(Message.getTranslation("гм_изменен_игроку", event.getSenderLang()).replace("%player%", player.getName()).replace("%gm%", gameMode.name()));
        }
    }
}
