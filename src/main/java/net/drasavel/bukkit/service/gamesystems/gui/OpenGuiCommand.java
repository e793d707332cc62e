/*
 * Command handler that completes the first argument with the keys of the registered per-player
 * menus. On execute it targets the sender, or the named player when a second argument is given. It
 * looks up that player's plain menu first and then a paged menu under the same key. When neither
 * exists, it lists the registered keys and the target's loaded menus to the sender.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.ArrayList;
import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * /opengui <key> [player]: looks up the target player's menu (or paged menu) instance for key and
 * calls open with the sender.
 */
@Component
public class OpenGuiCommand extends BukkitCommand {


    @Autowired
    private GuiService guiService;


    public OpenGuiCommand() {
        // Command name and the permission node it requires.
        super("opengui", "drasavel.libs.command.opengui");
    }



    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        int length = args.length;

        // Only the first argument gets suggestions; for any other position tab returns null.
        if (length == 1) {
            return new ArrayList<>(guiService.getRegisteredGuis().keySet());
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        // The cast to Player below depends on this check.
        event.requireSenderPlayer();
        CommandSender sender = event.getSender();
        Player player = (Player) sender;

        GuiMenu gui = null;
        Player guiPlayer;
        switch (args.length) {
            case 1:
                gui = guiService.getGuiPlayer(player, args[0]);
                guiPlayer = player;
                break;
            case 2:
                Player get = event.getPlayer(args[1]);
                // event.getPlayer gives null for a name with no matching player, and the command
                // stops with a message.
                if (get == null){
                    player.sendMessage("§cИгрок не найден.");
                    return;
                }
                guiPlayer = get;
                gui = guiService.getGuiPlayer(get, args[0]);
                break;

            default:
                player.sendMessage("§7/opengui [key] or [key] [player]");
                return;
        }
        // A key of paged menus (such as the party menu) opens the target player's pages.
        GuiMenuPages pages = gui == null ? guiService.getGuiPagesPlayer(Session.getSession(guiPlayer), args[0]) : null;
        // Paged menus are looked up only when no plain menu was found, so a plain menu wins when
        // both exist under one key.
        if (pages != null) {
            pages.open(player);
            return;
        }
        // On a miss the sender gets the registered keys and then the target player's loaded menus.
        if (gui == null) {
            player.sendMessage("§cГуи по этому ключу не найдено.");
            player.sendMessage("§eСписок гуи:");
            guiService.getRegisteredGuis().keySet().stream().map((s) -> "§a" + " - " + s).forEach(player::sendMessage);
            player.sendMessage("§eСписок загруженных гуи '" + guiPlayer.getName() + "':");
            guiService.getGuisPlayer(guiPlayer).stream().map((g) -> "§a" + " - " + g.getKey()).forEach(player::sendMessage);
        } else {
            // The menu opens for the sender even when it belongs to another player.
            gui.open(player);
        }

    }
}
