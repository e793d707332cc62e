/*
 * Prints diagnostic details about the block the player is looking at. It shows type id and name,
 * legacy data, NBT tags from NMS, coordinates and biome. Clickable-hover lines show the block and
 * block-state class names and the material flags, which it borrows from
 * DuraCommand.buildMaterialFlags. Only players may run it.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Hover;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class DuraBlockCommand extends BukkitCommand {

    public DuraBlockCommand() {
        super("durablock", "drasavel.libs.command.durablock");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();
        //is player
        event.requireSenderPlayer();

        final Player player = ((Player)sender);

        // A null transparent set makes only air see-through, and the search reaches at most 5
        // blocks. When nothing solid is in range, the returned block is air, which the check below
        // reports as not found.
        Block block = player.getTargetBlock(null, 5);
        if (block == null || block.getType().equals(MaterialUtils.getMaterial("AIR"))) {
            Session.getSession(player).sendTranslation("error.блок_не_найден");
            return;
        }
        player.sendMessage("§6Block:");
        player.sendMessage(" §7ID: " + MaterialUtils.getTypeId(block.getType()) + " (" + block.getType().name() + ")");
        // The legacy data byte from Block.getData.
        player.sendMessage(" §7DATA: " + block.getData());

        // NBT tags of the block state, read through the NMS helper.
        player.sendMessage(" §7Tags: " + NMS.getNBT().getTags(block.getState()));

        player.sendMessage(" §7X: " + block.getLocation().getX());
        player.sendMessage(" §7Y: " + block.getLocation().getY());
        player.sendMessage(" §7Z: " + block.getLocation().getZ());

        player.sendMessage(" §7Biome: " + block.getBiome().name());
        // Hovering the short class name shows the fully qualified name.
        new ChatComponent().addText(" §7Class: ").addText("§7" + block.getClass().getSimpleName(), Hover.show_text, block.getClass().getName()).send(player);
        new ChatComponent().addText(" §7Class stage: ").addText("§7" + block.getState().getClass().getSimpleName(), Hover.show_text, block.getState().getClass().getName()).send(player);

        // The flag list is hidden behind a "[flags]" hover to keep chat short; it uses the same
        // text as the item variant.
        new ChatComponent().addText(" §7Material flags: ").addText("§7[flags]", Hover.show_text, DuraCommand.buildMaterialFlags(block.getType())).send(player);
    }
}
