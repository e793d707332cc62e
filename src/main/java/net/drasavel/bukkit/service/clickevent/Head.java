/*
 * Contract for a clickable head: skin name, per-language GUI description, its item, and a
 * per-session action.
 */
package net.drasavel.bukkit.service.clickevent;

import net.drasavel.bukkit.api.Session;
import net.drasavel.core.api.Lang;

import org.bukkit.inventory.ItemStack;

public interface Head {
    String getSkinName();

    String getDescInGui(Lang lang);

    void activate(Session session);

    ItemStack getHead();
}
