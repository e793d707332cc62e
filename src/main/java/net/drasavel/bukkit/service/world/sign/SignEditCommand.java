/*
 * Handles the "/signedit" command, which is registered only when a SignService bean exists and
 * sets one line of the sign the player is looking at. It requires a player sender and a line
 * number from 1 to 4, and the target block must be a wall sign or a sign post. The remaining
 * arguments are joined into the new text, cut to 23 characters, and any "&" is turned into "§".
 * The sign state is then written back and the player is told it was edited.
 */
package net.drasavel.bukkit.service.world.sign;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(SignService.class)
@Component
public class SignEditCommand extends BukkitCommand {

  public SignEditCommand() {
    super("signedit", "drasavel.libs.command.signedit");
  }


  @Override
  public Collection<String> tab(CommandEvent event) {
    String[] args = event.getArgs();
    CommandSender sender = event.getSender();

    return null;
  }

  @Override
  public void execute(CommandEvent event) {
    String[] args = event.getArgs();
    CommandSender sender = event.getSender();

    event.requireSenderPlayer();
    Player player = (Player) sender;

    if (args.length < 1) {
      player.sendMessage("§7/signedit 1/2/3/4 [text]");
      return;
    }

    // The number is checked against 1 to 4 inclusive; it is later shifted to the zero-based index
    // that Sign uses.
    int line = event.parseInt(args[0]);
    event.requireRange(line, 1.0, 4.0);

    // The target is looked up up to 5 blocks away, with the default transparent set because null
    // is passed.
    Block block = player.getTargetBlock(null, 5);
	  if (!block.getType().equals(MaterialUtils.getMaterial("WALL_SIGN")) && !block.getType().equals(MaterialUtils.getMaterial("SIGN_POST"))) {
      Session.getSession(player).sendTranslation("табличка_не_найдена");
      return;
    }
    Sign sign = (Sign) block.getState();

    String newLine = event.joinArguments(1);
    // The length is capped before the "&" replacement, which keeps the length the same. For
    // example, 30 characters keep their first 23.
    if (newLine.length() > 23) {
      newLine = newLine.substring(0, 23);
    }

    newLine = newLine.replace("&", "§");
    // Typing 1 writes index 0.
    sign.setLine(line - 1, newLine);
    // Without update the change stays in the copied state and the block keeps its old text.
    sign.update();
    Session.getSession(player).sendTranslation("строка_отредактирована");
  }
}
