/*
 * An item that makes the player send a chat line on click, normally a slash command, and then
 * closes their inventory unless told not to.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;

import org.bukkit.Material;

public class IndividualGuiItemCommand extends IndividualGuiItem {

    private final String command;
    private final boolean close;

    public IndividualGuiItemCommand(IndividualGui gui, int x, int y, Material material, String text, String command) {
        // The short form always closes the inventory after the command.
        this(gui, x, y, material, text, command, true);
    }

    public IndividualGuiItemCommand(IndividualGui gui, int x, int y, Material material, String text, String command,
                                    boolean close) {
        super(gui, x, y, text, material);
        this.close = close;
        // Prepends a slash unless the command already starts with one, and leaves an empty command
        // empty. For example, "spawn" becomes "/spawn" and "/spawn" is kept as is.
        this.command = (command.isEmpty() || command.charAt(0) == '/' ? "" : "/") + command;
    }

    @Override
    public void click(GuiClickEvent event) {
        // Bukkit treats chat text with a leading slash as a command. An empty command skips this
        // step, so only the close can run.
        if (this.command != null && !this.command.isEmpty())
            event.getSession().getPlayer().chat(this.command);
        if (this.close)
            event.getSession().getPlayer().closeInventory();
    }
}
