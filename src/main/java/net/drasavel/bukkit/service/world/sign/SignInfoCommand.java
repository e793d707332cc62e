/*
 * Handles the "/signinfo" command, which is registered only when a SignService bean exists and
 * shows a player the text of the sign they are looking at. After checking that the sender is a
 * player and that the block within 5 blocks is a wall sign or a sign post, it sends a header. It
 * then sends all four lines, each through the "текст_таблички" translation in the player's
 * language.
 */
package net.drasavel.bukkit.service.world.sign;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(SignService.class)
@Component
public class SignInfoCommand extends BukkitCommand {

  public SignInfoCommand() {
    super("signinfo", "drasavel.libs.command.signinfo");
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

    Block block = player.getTargetBlock(null, 5);
	  if (!block.getType().equals(MaterialUtils.getMaterial("WALL_SIGN")) && !block.getType().equals(MaterialUtils.getMaterial("SIGN_POST"))) {
		  Session.getSession(player).sendTranslation("табличка_не_найдена");
      return;
    }
    Sign sign = (Sign) block.getState();

    Session.getSession(player).sendTranslation("табличка_гласит");
    // Sign lines are indexed 0 to 3, so all four are sent, empty ones included.
    for (int i = 0; i < 4; i++) {
      // The "{сообщение}" placeholder in the translated template is replaced with the raw line
      // text.
      player.sendMessage(Message.getTranslation("текст_таблички", Session.getSession(player).getLang(), "{сообщение}", sign.getLine(i)));
    }
  }
}
