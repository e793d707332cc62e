/*
 * A preset command item, built from the "BED" material at slot 8, that through HotItemCommand
 * makes the player chat "/bungeechat /hub"; setTranslate(true) is applied to its name key.
 */
package net.drasavel.bukkit.service.player.hotitem.defaulthotitems;

import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.inventory.ItemStack;

public class HotItemHub extends HotItemCommand {
    public HotItemHub(HotBar hotBar) {
        super(hotBar, new ItemStack(MaterialUtils.getMaterial("BED")),
                "main_предмет_в_лобби", 8, "/bungeechat /hub");
        setTranslate(true);
    }
}
