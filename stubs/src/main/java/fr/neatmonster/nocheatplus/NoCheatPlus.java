// Stand-in for NoCheatPlus: the plug-in the host loads under that name; a failed check goes to the registered hooks.
package fr.neatmonster.nocheatplus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fr.neatmonster.nocheatplus.checks.CheckType;
import fr.neatmonster.nocheatplus.checks.access.IViolationInfo;
import fr.neatmonster.nocheatplus.hooks.NCPHook;
import fr.neatmonster.nocheatplus.hooks.NCPHookManager;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class NoCheatPlus extends JavaPlugin {
    /** Violation level per player and check type. */
    private static final Map<String, Double> levels = new ConcurrentHashMap<>();

    /**
     * The player failed a check, adding one to its violation level, and the action is cancelled;
     * every hook of that type is told. True when a hook cancelled the violation's processing.
     */
    public static boolean fail(Player player, CheckType type) {
        double total = levels.merge(player.getName() + "/" + type, 1.0, Double::sum);
        IViolationInfo info = new IViolationInfo() {
            @Override
            public double getAddedVl() {
                return 1;
            }

            @Override
            public double getTotalVl() {
                return total;
            }

            @Override
            public boolean willCancel() {
                return true;
            }
        };
        boolean cancelled = false;
        for (NCPHook hook : NCPHookManager.getHooksByType(type)) {
            cancelled |= hook.onCheckFailure(type, player, info);
        }
        return cancelled;
    }
}
