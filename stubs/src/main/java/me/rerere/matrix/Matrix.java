// Stand-in for the Matrix anti-cheat: the plug-in the host loads under that name; a failed check fires its event.
package me.rerere.matrix;

import me.rerere.matrix.api.HackType;
import me.rerere.matrix.api.events.PlayerViolationEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Matrix extends JavaPlugin {

    /** The player failed a check; false when a listener cancelled the violation. */
    public static boolean violate(Player player, HackType type, String component) {
        PlayerViolationEvent event = new PlayerViolationEvent(player, type, component);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }
}
