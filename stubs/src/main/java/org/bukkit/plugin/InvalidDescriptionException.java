// Stand-in for the Bukkit API (host server): InvalidDescriptionException, a bad plugin.yml.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) {
        super(message);
    }
}
