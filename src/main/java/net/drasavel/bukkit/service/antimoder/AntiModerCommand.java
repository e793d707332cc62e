/*
 * Handles the antimoder chat command. With no argument it sends the help translation. Otherwise it
 * parses the first argument as a mode, checks it against the range 0 to 2 and passes it, with the
 * caller's session, to AntiModerService.setMode. Tab completion offers no candidates and prints a
 * hint to type a number instead.
 */
package net.drasavel.bukkit.service.antimoder;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.core.api.Message;

import org.bukkit.command.CommandSender;

import static net.drasavel.bukkit.service.antimoder.Constants.COMMAND_ANTIMODER_HELP;

public class AntiModerCommand extends BukkitCommand {
    private final AntiModerService antiModerService;

    AntiModerCommand(AntiModerService antiModerService) {
        super("antimoder", "drasavel.permission.command.antimoder");
        this.antiModerService = antiModerService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        final String[] args = event.getArgs();
        final CommandSender sender = event.getSender();
        // The hint is sent only while the first argument is being typed, and the returned list is
        // always empty, so the player never sees completion suggestions.
        if (args.length == 1) {
            sender.sendMessage(Message.getTranslation("подсказка_введите_число", event.getSenderLang()));
        }
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        final String[] args = event.getArgs();
        if (args.length < 1) {
            event.getSession().sendTranslation(COMMAND_ANTIMODER_HELP);
            return;
        }
        // The bounds 0 and 2 are the MESSAGE and KICK values in Constants.Modes, and TO_HUB is 1
        // between them.
        int mode = event.parseInt(args[0]);
        event.requireRange(mode, 0.0, 2.0);
        antiModerService.setMode(mode, Session.getSession(event.getPlayer()));
    }
}
