/*
 * Spring-managed "gui" command with a permission node. Tab completion offers the list and clear
 * subcommands, then default completion after clear. Execute prints help when there are no
 * arguments. The list subcommand names each loaded GUI with its owner's session name or "general".
 * The clear subcommand either reloads all GUIs through GuiService or empties one player's GUI
 * collection.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.ArrayList;
import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GuiCommand extends BukkitCommand {
   /**
    * Filled in the constructor and returned as-is for completing the first argument.
    */
   private final ArrayList<String> arguments = new ArrayList<>();

   @Autowired
   private GuiService guiService;

   public GuiCommand() {
      super("gui", "drasavel.libs.command.gui");
      arguments.add("list");
      arguments.add("clear");
   }

   @Override
   public Collection<String> tab(CommandEvent event) {
      var args = event.getArgs();
      event.getSender();
      if (args.length == 1) {
         return arguments;
      }
      // Only clear takes a second argument, the player name.
      if (args.length == 2 && (args[0].equalsIgnoreCase("clear"))) {
         return event.defaultTabComplete();
      }
      return null;
   }

   @Override
   public void execute(CommandEvent event) {
      var args = event.getArgs();
      CommandSender sender = event.getSender();

      if (args.length == 0) {
         sender.sendMessage("§e=========[Гуи]=========");
         sender.sendMessage("§4/gui list §7- список загруженных гуи");
         sender.sendMessage("§4/gui clear §7- удалить все гуи на перезагрузку");
         sender.sendMessage("§4/gui clear [player] §7- удалить все гуи игроку");
         return;
      }

      // The first argument is lowercased in place, which makes subcommand matching
      // case-insensitive.
      args[0] = args[0].toLowerCase();

      if (args[0].equals("list")) {
         sender.sendMessage("§eСписок гуи:");
         // Individual menus show their owner's session name. All other menus are labelled general.
         guiService.getGuis().stream()
               .map(gui -> " §a- " + gui.getKey() + " (" +
                     (gui instanceof IndividualGuiMenu ? ((IndividualGuiMenu) gui).getSession().getName() : "general") + ")"
               ).forEach(sender::sendMessage);
         return;
      }
      if (args[0].equals("clear")) {

         if (args.length == 1) {
            // Without a player name every GUI is reloaded. With a name, only the collection
            // returned for that player is cleared.
            guiService.reloadGuisAll();
            sender.sendMessage("§aГуи удалены.");
         } else {
            Player player = event.getPlayer(args[1]);
            guiService.getGuisPlayer(player).clear();
            sender.sendMessage("§aГуи удалены игроку.");
         }
         return;
      }
      // Reached for any first argument other than list or clear.
      event.sendArgumentNotFound();
   }
}
