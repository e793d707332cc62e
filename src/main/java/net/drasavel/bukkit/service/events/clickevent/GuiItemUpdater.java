/*
 * Repeating task that asks each online player's open GUI page to refresh its items when that page
 * is an IndividualGuiMenuHead.
 */
package net.drasavel.bukkit.service.events.clickevent;

import net.drasavel.bukkit.service.events.clickevent.gui.IndividualGuiMenuHead;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class GuiItemUpdater extends BukkitRunnable {
    private GuiService guiService;

    @Override
    public void run() {
        // Pages of any other type are dropped by the instanceof filter, and a null page fails
        // instanceof as well.
        Bukkit.getOnlinePlayers()
                .stream()
                .map(player -> guiService.getOpenGuiPages(player))
                .filter(menu -> menu instanceof IndividualGuiMenuHead)
                .forEach(menu -> ((IndividualGuiMenuHead)menu).updateItems());
    }

    public GuiItemUpdater(GuiService guiService) {
        this.guiService = guiService;
    }
}
