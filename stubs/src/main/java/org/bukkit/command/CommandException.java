// Stand-in for the Bukkit API (host server): CommandException, a command failed unexpectedly.
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException() {
    }

    public CommandException(String msg) {
        super(msg);
    }

    public CommandException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
