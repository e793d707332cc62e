/*
 * Copies chest contents to configuration text, turns such text back into an item, and renames the
 * held item. The first argument picks the action. Serialising reads the chest the player is
 * looking at into a BukkitConfig and either prints the saved string or uploads it with PasteUtils.
 * Deserialising goes through BukkitConfig.toItemStack, and renaming edits the main-hand item's
 * meta. Only players may run it.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.util.PasteUtils;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class ConfigCommand extends BukkitCommand {

    private static final String ACTION_SERIALIZE_ITEM = "item-serialize";
    private static final String ACTION_DESERIALIZE_ITEM = "item-deserialize";
    private static final String ACTION_ITEM_SET_NAME = "item-set-name";

    /**
     * Tab suggestions for the first argument; execute compares against the same constants without
     * regard to case.
     */
    private final List<String> actions = Arrays.asList(ACTION_SERIALIZE_ITEM, ACTION_DESERIALIZE_ITEM, ACTION_ITEM_SET_NAME);

    /**
     * Options recognised after item-serialize; tab offers them only as the second argument.
     */
    private final List<String> flags = Arrays.asList("-paste", "-key");

    public ConfigCommand() {
        super("config", "drasavel.permission.command.bukkit.config");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();

        if (args.length == 1) return actions;

        if (args.length == 2) {
            if (args[0].equalsIgnoreCase(ACTION_SERIALIZE_ITEM)) return flags;
            if (args[0].equalsIgnoreCase(ACTION_DESERIALIZE_ITEM)) return Collections.singleton(Message.getTranslation("подсказка_введите_текст", event.getSenderLang()));
            if (args[0].equalsIgnoreCase(ACTION_ITEM_SET_NAME)) return Collections.singleton("lang:");
        }
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        //is player
        event.requireSenderPlayer();

        Session session = Session.getSession(((Player)sender));

        // With no arguments, the help text is sent and nothing else happens.
        if (args.length == 0) {
            session.sendTranslation("config.chat.help");
            return;
        }

        if (args[0].equalsIgnoreCase(ACTION_SERIALIZE_ITEM)) {
            Block block = event.getTargetBlock();
            // Only a chest or trapped chest is read; for any other target block, the action
            // returns without a message.
            if (block.getType() == MaterialUtils.getMaterial("CHEST") || block.getType() == MaterialUtils.getMaterial("TRAPPED_CHEST")) {
                Chest chest = ((Chest)block.getState());
                BukkitConfig config = new BukkitConfig("");
                // The flag check scans every argument, the action word included, and ignores case,
                // so "-KEY" anywhere after the action turns it on.
                if (args.length > 1 && Arrays.stream(args).anyMatch(arg -> arg.equalsIgnoreCase("-key"))) {
                    for (int i = 0; i < chest.getBlockInventory().getContents().length; i++) {
                        ItemStack item = chest.getBlockInventory().getContents()[i];
                        // Keyed form: every slot index is written, empty slots too, so slot
                        // positions survive, for example items.0.item, items.1.item and so on.
                        config.set("items." + i + ".item", item);
                    }
                } else {
                    // Default form: empty slots are dropped and the remaining stacks are stored as
                    // one list under "items", so slot positions are lost.
                    config.set("items", Arrays.stream(chest.getBlockInventory().getContents()).filter(Objects::nonNull).collect(Collectors.toList()));
                }
                String data = config.saveToString();

                if (args.length > 1 && Arrays.stream(args).anyMatch(arg -> arg.equalsIgnoreCase("-paste"))) {
                    // With -paste, the text is uploaded and only the string PasteUtils returns is
                    // sent to the player, not the data itself.
                    String paste = PasteUtils.paste("Созданные данные", "Config", data);
                    sender.sendMessage(paste);
                } else {
                    sender.sendMessage(data);
                }
            }
            return;
        }
        if (args[0].equalsIgnoreCase(ACTION_DESERIALIZE_ITEM)) {
            event.requireSize(2);
            // Only the second argument is read, so the serialised text must arrive as a single
            // argument.
            String itemText = event.arg(1);
            ItemStack itemStack = BukkitConfig.toItemStack(itemText);
            // The rebuilt item goes into the sender's own inventory.
            event.getPlayer().getInventory().addItem(itemStack);
            event.sendCompleted();
            return;
        }

        if (args[0].equalsIgnoreCase(ACTION_ITEM_SET_NAME)) {
            // An empty main hand (AIR) is refused before any argument is checked.
            if (event.getItemInMainHand().getType() == Material.AIR) {
                event.getSession().sendTranslation("возьмите_предмет_в_руку");
                return;
            }
            if (args.length < 2) {
                event.getSession().sendTranslation("введи_название");
                return;
            }

            // Only the second argument becomes the name; further words are not joined in.
            String newItemText = event.arg(1);
            ItemStack itemStack = event.getItemInMainHand();
            ItemMeta meta = itemStack.getItemMeta();

            meta.setDisplayName(newItemText);

            // Bukkit gives out a copy of the item meta, so the new name takes effect only once the
            // meta is set back on the stack.
            itemStack.setItemMeta(meta);
            return;
        }
        // where the argument is not found
        event.sendArgumentNotFound();
    }

}
