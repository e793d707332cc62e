package net.drasavel.bukkit.api.command;

/**
 * Stops a command quietly: the reply has already been sent by whoever throws it.
 */
public class CommandException extends RuntimeException {

    public CommandException() {
        super(null, null, false, false);
    }
}
