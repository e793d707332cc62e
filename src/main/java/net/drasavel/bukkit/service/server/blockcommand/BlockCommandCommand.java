/*
 * Handles /blockcommand, whose add, remove, list and clear subcommands edit the commands bound to
 * the block the player is looking at. Every branch finds that block's BlockCommand by location
 * through BlockCommandService. Add and remove then change its command list in place and save it,
 * while clear drops the whole entry. Tab completion offers the subcommand names for the first
 * argument; for remove it offers the targeted block's existing commands.
 */
package net.drasavel.bukkit.service.server.blockcommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.core.api.Message;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(BlockCommandService.class)
@Component
public class BlockCommandCommand extends BukkitCommand {

    @Autowired
    private BlockCommandService blockCommandService;

    /**
     * Subcommand names returned as completions for the first argument.
     */
    private final ArrayList<String> args = new ArrayList<>();

    public BlockCommandCommand() {
        // Command name and the permission node it is registered with.
        super("blockcommand", "drasavel.libs.command.blockcommand");
        args.add("add");
        args.add("remove");
        args.add("list");
        args.add("clear");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // Called before the sender is cast to Player further down.
        event.requireSenderPlayer();
        if (args.length == 1) {
            return this.args;
        } else {
            // The first argument is lower-cased in the array itself, so the comparisons below
            // ignore case.
            args[0] = args[0].toLowerCase();
            if (args[0].equals("add")) {
                sender.sendMessage(Message.getTranslation("подсказка_введите_текст",event.getSenderLang()));
            } else if (args[0].equals("remove")) {
                Player player = (Player) sender;
                // A null transparent set makes only air see-through, and 7 is the maximum distance
                // in blocks.
                Block block = player.getTargetBlock(null, 7);
                BlockCommand blockCommand = blockCommandService.getBlockCommand(block.getLocation());
                if (blockCommand != null) {
                    // The block's stored commands are offered as completions, matching what remove
                    // expects as its argument.
                    return blockCommand.getCommands();
                } else {
                    sender.sendMessage(Message.getTranslation("подсказка_введите_текст",event.getSenderLang()));
                }
            }
        }
        // Null is returned for the add branch and for any other first argument.
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        // /blockcommand <add/remove/list/clear>
        if (args.length == 0) {
            // Send help
            sendCommandHelp(event.getSession());
            return;
        }
        Player player = (Player) sender;
        // The targeted block is found once and shared by all four subcommands.
        Block block = player.getTargetBlock(null, 7);
        if (args[0].equalsIgnoreCase("add")) {
            event.requireSize(2);
            // The command text is everything from the second argument on, so it can contain
            // spaces.
            String command = event.joinArguments(1);

            BlockCommand blockCommand = blockCommandService.getBlockCommand(block.getLocation());
            if (blockCommand == null) {
                // A block with no entry gets a new one with an empty list, and it is registered
                // before the text is added.
                blockCommand = new BlockCommand(
                        null,
                        block.getLocation(),
                        new LinkedList<>());
                blockCommandService.addBlockCommand(blockCommand);
            }

            // The list is changed in place, then save writes the whole entry, location and
            // commands, to the config.
            blockCommand.getCommands().add(command);
            blockCommandService.save(blockCommand);
            sender.sendMessage(Message.getTranslation("команда_добавлена", event.getSenderLang()));
        } else if (args[0].equalsIgnoreCase("remove")) {
            event.requireSize(2);
            String command = event.joinArguments(1);

            BlockCommand blockCommand = blockCommandService.getBlockCommand(block.getLocation());
            if (blockCommand == null) {
                sender.sendMessage(Message.getTranslation("у_блока_нету_команд", event.getSenderLang()));
                return;
            }

            // remove(Object) deletes the first exact match and returns false when none exists,
            // which leads to the not-found message.
            if (blockCommand.getCommands().remove(command)) {
                blockCommandService.save(blockCommand);
                sender.sendMessage(Message.getTranslation("команда_удалена", event.getSenderLang()));
                return;
            }
            sender.sendMessage(Message.getTranslation("команда_блока_не_найдена", event.getSenderLang()));
        } else if (args[0].equalsIgnoreCase("list")) {
            BlockCommand blockCommand = blockCommandService.getBlockCommand(block.getLocation());

            if (blockCommand == null) {
                sender.sendMessage(Message.getTranslation("у_блока_нету_команд", event.getSenderLang()));
                return;
            }
            StringBuilder mess = new StringBuilder(Message.getTranslation("команды_блока",event.getSenderLang()) + "\n");
            // Each command goes on its own line, prefixed by a green dash via the section-sign
            // colour code.
            blockCommand.getCommands().forEach((command) -> mess.append("§a - ").append(command).append("\n"));
            sender.sendMessage(mess.toString());
        } else if (args[0].equalsIgnoreCase("clear")) {
            BlockCommand blockcommand = blockCommandService.getBlockCommand(block.getLocation());

            if (blockcommand == null) {
                sender.sendMessage(Message.getTranslation("у_блока_нету_команд", event.getSenderLang()));
                return;
            }

            // Clear deletes the block's whole entry from the service and the config, not just its
            // commands.
            blockCommandService.removeBlockCommand(blockcommand);
            sender.sendMessage(Message.getTranslation("команды_блока_удалены", event.getSenderLang()));
        } else {
            // Any other first argument is reported as unknown.
            event.sendArgumentNotFound();
        }
    }
}
