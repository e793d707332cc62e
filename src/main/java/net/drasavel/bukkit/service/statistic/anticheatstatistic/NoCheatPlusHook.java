/*
 * Registers one hook with NoCheatPlus for every check type. For each failure that NoCheatPlus will
 * cancel, it records a violation in the statistics service and publishes the player's display name
 * and the check name on the Redis channel ncp.warn. It always returns false, so NoCheatPlus's own
 * handling of the failure is unchanged.
 */
package net.drasavel.bukkit.service.statistic.anticheatstatistic;

import fr.neatmonster.nocheatplus.checks.CheckType;
import fr.neatmonster.nocheatplus.checks.access.IViolationInfo;
import fr.neatmonster.nocheatplus.hooks.NCPHook;
import fr.neatmonster.nocheatplus.hooks.NCPHookManager;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Redis;

import org.bukkit.entity.Player;

public class NoCheatPlusHook implements NCPHook {

    private final AntiCheatStatisticService statisticService;

    public NoCheatPlusHook(AntiCheatStatisticService statisticService) {
        this.statisticService = statisticService;
    }

    public static int init(AntiCheatStatisticService statisticService) {
        // The returned hook id is stored by the service.
        return NCPHookManager.addHook(CheckType.ALL, new NoCheatPlusHook(statisticService));
    }

    @Override
    public String getHookName() {
        return "DrasaVel JMX";
    }

    @Override
    public String getHookVersion() {
        return "1.0.0";
    }

    @Override
    public boolean onCheckFailure(CheckType checkType, Player player, IViolationInfo iViolationInfo) {
        // Failures that will not be cancelled are neither counted nor published.
        if (!iViolationInfo.willCancel())
            return false;
        Session user = Session.getSession(player);
        statisticService.onViolation(Constants.NO_CHEAT_PLUS, checkType.name(), user);
        Redis.getJedis().publish("ncp.warn", user.getDisplayName() + "\u262d" + checkType.name());
        return false;
    }
}
