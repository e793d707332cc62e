/*
 * A hotbar item that, when clicked, makes the session's player send a fixed chat line and then
 * cancels the interaction event; the constructors only choose how the base HotItem is built and
 * store that line.
 */
package net.drasavel.bukkit.service.player.hotitem.defaulthotitems;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.utils.myevents.SessionInteractMyEvent;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class HotItemCommand extends HotItem {
    private final String command;

    public HotItemCommand(String key, Session session, ItemStack material, String customName, int slot, String command) {
        super(key, session, material, customName, slot);
        this.command = command;
    }

    public HotItemCommand(HotBar hotBar, ItemStack material, String customName, int slot, String command) {
        super(hotBar, material, customName, slot);
        this.command = command;
    }

    public HotItemCommand(HotBar hotBar, Material material, String customName, int slot, String command) {
        super(hotBar, material, customName, slot);
        this.command = command;
    }

    @Override
    public void click(SessionInteractMyEvent event) {
        // Player.chat sends the text as if the player had typed it, so a line starting with "/"
        // runs as a command under the player's own permissions.
        getSession().getPlayer().chat(command);

        event.setCancelled(true);
    }

    public String getCommand() {
        return this.command;
    }
}
