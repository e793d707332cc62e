/*
 * Once per run, collects each online player's open GUI page and calls updateItems on those that
 * are IndividualGuiMenuHead menus; a null page fails the instanceof test and is skipped.
 */
package net.drasavel.bukkit.service.clickevent;

import net.drasavel.bukkit.service.clickevent.gui.IndividualGuiMenuHead;
import net.drasavel.bukkit.service.gui.GuiService;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class GuiItemUpdater extends BukkitRunnable {
    private GuiService guiService;

    public GuiItemUpdater(GuiService guiService) {
        this.guiService = guiService;
    }

    public void run() {
        Bukkit.getOnlinePlayers().stream().map((player) -> {
            return this.guiService.getOpenGuiPages(player);
        }).filter((menu) -> {
            return menu instanceof IndividualGuiMenuHead;
        }).forEach((menu) -> {
            ((IndividualGuiMenuHead) menu).updateItems();
        });
    }
}
