/*
 * Gives the sender a player head textured with the skin found for the name in the first argument.
 * Access requires either the givehead permission or a "staff_modeller" session marker. The skin
 * lookup runs on the async scheduler, and the item is created and added to the inventory through
 * the server scheduler once the lookup returns.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Skin;
import net.drasavel.core.api.SkinService;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class GiveHeadCommand extends BukkitCommand {

    @Autowired
    private SkinService skinService;

    public GiveHeadCommand() {
        super("givehead", null, "ihead", "skull");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        if (args.length == 1) {
            return event.defaultTabComplete();
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // Either condition is enough; this is the only gate, since the constructor registers no
        // permission.
        if (!event.getSession().hasPermission("drasavel.libs.command.givehead") && !event.getSession().hasMetadata("staff_modeller")) {
            sender.sendMessage(Message.getTranslation("нет_прав", event.getSenderLang()));
            return;
        }
        if (args.length == 0) {
            // With no arguments, a usage line in the §4 colour code is sent and nothing is looked
            // up.
            sender.sendMessage("§4/givehead [SkullOwner]");
            return;
        }
        // Only the first argument is used for the lookup.
        event.requireSize(1);
        // The skin lookup runs off the calling thread. The head is created and added to the
        // sender's inventory on the server thread when the lookup returns.
        AsyncScheduler.run(() -> {
            Skin skin = skinService.getSkin(args[0]);
            // An unknown name ends the task silently, with no message to the sender.
            if (skin == null) {
                return;
            }
            Scheduler.run(() ->
                    event.getPlayer().getInventory().addItem(new ItemStack[]{ItemStackUtils.createSkinSkullByValue(skin.getValue())}));
        });
    }
}
