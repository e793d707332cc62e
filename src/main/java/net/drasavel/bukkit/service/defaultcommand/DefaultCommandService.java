/*
 * Removes a fixed set of built-in server commands once the server has finished starting. The
 * handler runs on the core's AfterServerStartupEvent and calls BukkitUtils.unregisterCommand for
 * each name in turn. /give is the one exception: it is kept when the registered command is already
 * this plug-in's GiveCommand.
 */
package net.drasavel.bukkit.service.defaultcommand;

import net.drasavel.bukkit.service.staff.give.GiveCommand;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.AfterServerStartupEvent;
import net.maxim724.event.api.method.Subscribe;

import org.springframework.stereotype.Service;

@Service
public class DefaultCommandService {

    /**
     * Subscribed handler, so it runs when the startup event is published and acts on the
     * known-command map as it stands at that moment.
     */
    @Subscribe
    public void on(AfterServerStartupEvent event) {
        // Each name is removed one by one; an entry for a name missing from the list stays
        // registered.
        BukkitUtils.unregisterCommand("op");
        BukkitUtils.unregisterCommand("deop");
        BukkitUtils.unregisterCommand("about");
        BukkitUtils.unregisterCommand("minecraft");
        // The server's own /give gives way to the plug-in's GiveCommand, which stays.
        if (!(BukkitUtils.getKnownCommands().get("give") instanceof GiveCommand)) BukkitUtils.unregisterCommand("give");
        BukkitUtils.unregisterCommand("version");
        BukkitUtils.unregisterCommand("icanhasbukkit");
        BukkitUtils.unregisterCommand("defaultgamemode");
        BukkitUtils.unregisterCommand("reload");
        BukkitUtils.unregisterCommand("ban");
        BukkitUtils.unregisterCommand("pardon");
        BukkitUtils.unregisterCommand("ip");
        BukkitUtils.unregisterCommand("ban-ip");
        BukkitUtils.unregisterCommand("banlist");
    }

}
