// Stand-in for the Bukkit API (host server): IllegalPluginAccessException, a disabled plug-in used the host.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
