/*
 * Toggles or sets rain in a world, with separate argument handling for players and for other
 * senders. A player may give nothing to toggle their own world, a value, or a world and a value,
 * where the value is on, off or another world's name; replies are translated messages. Other
 * senders must name a world first and may add on or off; otherwise the storm is toggled.
 */
package net.drasavel.bukkit.service.defaultcommand.command.weather;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class RainCommand extends BukkitCommand {

    public RainCommand() {
        super("rain", "drasavel.libs.command.rain");
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();
        String[] args = event.getArgs();

        if(sender instanceof Player){
            Player player = (Player) sender;
            // More than two arguments only prints the usage line and changes nothing.
            if(args.length > 2){
                sender.sendMessage("§7/rain [world] on/off");
                return;
            }

            if(args.length == 0){
                // The reply reads hasStorm after it has been set, so %value% shows the new state.
                player.getWorld().setStorm(!player.getWorld().hasStorm());
                player.sendMessage(Message.getTranslation("погода_изменена", Session.getSession(player).getLang())
                        .replace("%world%", player.getWorld().getName())
                        .replace("%value%", player.getWorld().hasStorm()+""));
                return;
            }

            World world = null;
            String value = "";

            if(args.length == 1){
                world = player.getWorld();
                value = args[0];
            }else if(args.length == 2){
                // Bukkit.getWorld returns null for an unknown name, and a null world leads to the
                // list of loaded worlds below.
                world = Bukkit.getWorld(args[0]);
                value = args[1];
            }

            if(world == null){
                StringBuilder worlds = new StringBuilder();
                for(World w : Bukkit.getWorlds()) worlds.append(w.getName()).append(' ');
                player.sendMessage(Message.getTranslation("мир_не_найден", Session.getSession(player).getLang())
                        .replace("%worlds%", worlds.toString()));
                return;
            }

            value = value.toLowerCase();
            boolean hasStorm;
            switch(value){
                case "on": hasStorm = true; break;
                case "off": hasStorm = false; break;
                default:
                    // A value that names a loaded world switches to that world and toggles its
                    // storm. "/rain survival" toggles survival, and in "/rain a survival" survival
                    // replaces the first world.
                    World change = Bukkit.getWorld(value);
                    if(change != null){
                        world = change;
                        // Every path through the switch either assigns hasStorm or returns, which
                        // keeps it definitely assigned for setStorm below.
                        hasStorm = !world.hasStorm();
                    }else{
                        sender.sendMessage("§7/rain [world] on/off");
                        return;
                    }
            }

            world.setStorm(hasStorm);
            player.sendMessage(Message.getTranslation("погода_изменена", Session.getSession(player).getLang())
                    .replace("%world%", world.getName())
                    .replace("%value%", hasStorm+""));
            return;

        }else{
            if(args.length == 0){
                sender.sendMessage("/weather [world] on/off");
                return;
            }

            // For non-player senders the first argument must be a world name; there is no default
            // world.
            World world = Bukkit.getWorld(args[0]);

            if(world == null){
                StringBuilder worlds = new StringBuilder();
                for(World w : Bukkit.getWorlds()) worlds.append(w.getName()).append(' ');
                sender.sendMessage("Мир не найден. Доступные миры: " + worlds);
                return;
            }

            if(args.length == 2){
                args[1] = args[1].toLowerCase();

                switch(args[1]){
                    case "on": world.setStorm(true); break;
                    case "off": world.setStorm(false); break;
                    default:
                        sender.sendMessage("/rain [world] on/off");
                        return;
                }
            }else{
                // One argument, or more than two, toggles the current storm state.
                world.setStorm(!world.hasStorm());
            }

            // hasStorm is read back after the change, so the message shows the resulting state.
            sender.sendMessage("Погода изменена в мире '" + world.getName() + "' на " + world.hasStorm() + ".");
        }
    }

}
