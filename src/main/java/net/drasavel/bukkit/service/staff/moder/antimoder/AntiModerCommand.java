/*
 * Defines the antimoder command, guarded by its permission node, which takes one mode number from
 * 0 to 2 and passes it with the caller's session to AntiModerService.setMode. Tab completion never
 * suggests anything; it only sends a hint message while the first argument is typed.
 */
package net.drasavel.bukkit.service.staff.moder.antimoder;

import static net.drasavel.bukkit.service.staff.moder.antimoder.Constants.*;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Message;

import org.bukkit.command.CommandSender;

public class AntiModerCommand extends BukkitCommand {
    private final AntiModerService antiModerService;

    /**
     * Package-private, so only code in this package, such as AntiModerService, creates the
     * command.
     */
    AntiModerCommand(AntiModerService antiModerService) {
        super(ANTIMODER, COMMAND_PERMISSION);
        this.antiModerService = antiModerService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        if (args.length == 1) {
            sender.sendMessage(Message.getTranslation("подсказка_введите_число", event.getSenderLang()));
        }

        // The list is always empty, so the client gets no completions.
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        if (args.length < 1) {
            event.getSession().sendTranslation(COMMAND_ANTIMODER_HELP);
            return;
        }
        // Any arguments after the first are ignored. The 0.0 to 2.0 range matches Modes MESSAGE,
        // TO_HUB and KICK, so "1" selects the hub mode.
        int mode = event.parseInt(args[0]);
        event.requireRange(mode, 0.0, 2.0);
        antiModerService.setMode(mode, Session.getSession(event.getPlayer()));
    }
}
