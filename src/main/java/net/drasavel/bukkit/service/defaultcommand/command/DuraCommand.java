/*
 * Prints diagnostic details about the item in the player's hand. It shows name, type id,
 * durability, NBT tags, amount, enchantments, the stack and meta class names, and material flags.
 * buildMaterialFlags is static and public so DuraBlockCommand can reuse the same flag text. Only
 * players may run it.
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
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class DuraCommand extends BukkitCommand {

    public DuraCommand() {
        super("dura", "drasavel.libs.command.dura");
    }

    /**
     * Builds a multi-line string, one "label: value" line per Material property, lines joined with
     * \n and no trailing newline; it is used as hover text.
     */
    public static String buildMaterialFlags(Material mat) {
        return "§7Is solid: " + mat.isSolid() + "\n" +
                "§7Is block: " + mat.isBlock() + "\n" +
                "§7Is edible: " + mat.isEdible() + "\n" +
                "§7Is occluding: " + mat.isOccluding() + "\n" +
                "§7Is transparent: " + mat.isTransparent() + "\n" +
                "§7Is burnable: " + mat.isBurnable() + "\n" +
                "§7Is flammable: " + mat.isFlammable() + "\n" +
                "§7Is fuel: " + mat.isFuel() + "\n" +
                "§7Is record: " + mat.isRecord() + "\n" +
                "§7Has gravity: " + mat.hasGravity() + "\n" +
                "§7Get max durability: " + mat.getMaxDurability() + "\n" +
                "§7Get max stack size: " + mat.getMaxStackSize();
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
        // The session language is fetched once and reused for every translated line below.
        Lang lang = Session.getSession(player).getLang();

        ItemStack item = player.getItemInHand();
        // A null or AIR hand stops the command with the "hold an item" message.
        if (item == null || item.getType().equals(MaterialUtils.getMaterial("AIR"))) {
            player.sendMessage(Message.getTranslation("возьмите_предмет_в_руку", lang));
            return;
        }
        // Headed by the item meta's display name followed by a colon.
        player.sendMessage("§6" + item.getItemMeta().getDisplayName() + ":");
        player.sendMessage(" §7ID: " + MaterialUtils.getTypeId(item.getType()) + " (" + item.getType().name() + ")");

        player.sendMessage(" §7Durability: " + item.getDurability());
        // Tags come from the NMS NBT reader and are printed as a string.
        player.sendMessage(" §7Tags: " + NMS.getNBT().getTags(item).asString());

        player.sendMessage(Message.getTranslation("количество", lang) + item.getAmount());

        // The enchantment header is sent only when at least one enchantment exists; with none, the
        // stream below prints nothing, so no empty section appears.
        if (item.getEnchantments().size() != 0) player.sendMessage(Message.getTranslation("зачарования", lang));
        // Each enchantment becomes one line with its name and level, for example "  - <name> * 2".
        item.getEnchantments().keySet().stream().map(enchantment -> "  §7- " + enchantment.getName() + " * " + item.getEnchantmentLevel(enchantment)).forEach(player::sendMessage);
        new ChatComponent().addText(" §7Class: ").addText("§7" + item.getClass().getSimpleName(), Hover.show_text, item.getClass().getName()).send(player);
        new ChatComponent().addText(" §7Class meta: ").addText("§7" + item.getItemMeta().getClass().getSimpleName(), Hover.show_text, item.getItemMeta().getClass().getName()).send(player);


        new ChatComponent().addText(" §7Material flags: ").addText("§7[flags]", Hover.show_text, buildMaterialFlags(item.getType())).send(player);

    }
}
