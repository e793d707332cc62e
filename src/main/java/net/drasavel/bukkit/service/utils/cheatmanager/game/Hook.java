package net.drasavel.bukkit.service.utils.cheatmanager.game;

import java.util.logging.Logger;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.service.utils.cheatmanager.AckickCommand;
import net.drasavel.bukkit.service.utils.cheatmanager.CheatManagerService;
import net.drasavel.bukkit.service.utils.cheatmanager.hacks.Check;
import net.drasavel.bukkit.service.utils.cheatmanager.hacks.CheckData;
import net.drasavel.bukkit.service.utils.cheatmanager.hacks.CheckType;
import net.drasavel.bukkit.util.Scheduler;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class Hook implements Listener {
    private static final Logger log = Logger.getLogger(Hook.class.getName());
    private final CheatManagerService cheatManagerService;

    public void register() {
        Bukkit.getPluginManager().registerEvents(this, LibsPlugin.getInstance());
    }

    public void unregister() {
        HandlerList.unregisterAll(this);
    }

    /**
     * Because ignoreCancelled is set, a cancelled kick event never records a violation.
     */
    @EventHandler(ignoreCancelled = true)
    public void onVL(AckickCommand.ExecuteEvent e) {

        String info = e.getKickReason();
        String name = info.split(" ")[0];

        // The first word of the reason names the check. An unknown name gives the shared UNKNOWN
        // entry, which stays null until CheckData.refill has run.
        Check check = CheckData.getByName(name);

        if (check == null || check.getType().equals(CheckType.UNKNOWN))
            log.severe("Отсутствует значение проверки для " + name);

        // violate runs through the scheduler, and e.getSession() is read only when that task runs.
        Scheduler.run(() ->
                cheatManagerService.violate(e.getSession(), check, info)
        );
    }

    /**
     * Joins args from index start onward with single spaces, e.g. start 1 and {"a","b","c"} give
     * "b c"; a start at or past the end gives "".
     */
    public String getArguments(final int start, final String[] args) {

        StringBuilder s = new StringBuilder();
        for (int i = start; i < args.length; i++) s.append(i == start
                ? args[i] : " " + args[i]);

        return s.toString();

    }

    public Hook(CheatManagerService cheatManagerService) {
        this.cheatManagerService = cheatManagerService;
    }
}
