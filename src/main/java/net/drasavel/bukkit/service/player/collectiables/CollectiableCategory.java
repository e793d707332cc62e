/*
 * Groups collectible packs under one entry of the main menu and supplies that entry's icon,
 * localized text and the key of the category's own menu.
 */
package net.drasavel.bukkit.service.player.collectiables;

import java.util.List;

import net.drasavel.core.api.Lang;

import org.bukkit.inventory.ItemStack;

public interface CollectiableCategory {

    String getTextGuiItemInMainGui(Lang lang);

    ItemStack getIconGuiInMainGui();

    String getName(Lang lang);

    List<CollectiablePack> getPacks();

    String getKeyGui();
}
