/*
 * Builds the per-session moderator menu: a vanish toggle, a fly toggle and a set of buttons that
 * each send a fixed slash command as the player's chat, all laid out on the y 2 and y 4 rows. Only
 * the vanish item is kept in a field, because it is the only one refreshed on open. Its state
 * lives in session metadata that can change while the menu is closed, so onInventoryOpenEvent
 * re-reads it each time the inventory opens.
 */
package net.drasavel.bukkit.service.staff.moder.moder;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemCommand;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.staff.moder.moder.items.GuiItemFly;
import net.drasavel.bukkit.service.staff.moder.moder.items.GuiItemVanish;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryOpenEvent;

public class IndividualGuiMenuModer extends IndividualGuiMenu {

    /**
     * Held so onInventoryOpenEvent can re-sync it; the other items are added and never touched
     * again.
     */
    private final GuiItemVanish guiItemVanish;

    public IndividualGuiMenuModer(String key, Session session) {
        super(key, session, 5, Message.getTranslation("название_гуи_модер", session.getLang()));

        // Assignment inside addItem both stores the field and registers the item, so the field is
        // set before any open event can reach onInventoryOpenEvent.
        addItem(guiItemVanish = new GuiItemVanish(this, 2, 2));
        addItem(new GuiItemCommand(this, 3, 2, MaterialUtils.getMaterial("COOKED_CHICKEN"), Message.getTranslation("предмет_гуи_еда", session.getLang()), "/feed", false));
        addItem(new GuiItemCommand(this, 4, 2, MaterialUtils.getMaterial("GOLDEN_APPLE"), Message.getTranslation("предмет_гуи_здоровье", session.getLang()), "/heal", false));
        addItem(new GuiItemFly(this, 5, 2));
        addItem(new GuiItemCommand(this, 6, 2, MaterialUtils.getMaterial("ENDER_PEARL"), Message.getTranslation("предмет_гуи_тп_назад", session.getLang()), "/back", true));
        addItem(new GuiItemCommand(this, 7, 2, MaterialUtils.getMaterial("HOPPER"), Message.getTranslation("предмет_гуи_ci", session.getLang()), "/ci", false));
        addItem(new GuiItemCommand(this, 8, 2, MaterialUtils.getMaterial("BOOK_AND_QUILL"), Message.getTranslation("предмет_гуи_очистить_чат", session.getLang()), "/cls", false));

        // The two weather buttons share y 4 at x 4 and 5, away from the y 2 command row.
        addItem(new GuiItemCommand(this, 4, 4, MaterialUtils.getMaterial("BUCKET"), Message.getTranslation("предмет_гуи_солнце", session.getLang()), "/rain off", false));
        addItem(new GuiItemCommand(this, 5, 4, MaterialUtils.getMaterial("WATER_BUCKET"), Message.getTranslation("предмет_гуи_дождь", session.getLang()), "/rain on", false));

        addItem(new GuiItemText(this, 8, 4, MaterialUtils.getMaterial("BOOK"), "предмет_гуи_модер_инфа"));
    }

    @Override
    protected void onInventoryOpenEvent(InventoryOpenEvent event) {
        // Re-reads the vanish state so a /vanish typed outside the menu shows correctly. The fly
        // item has no such refresh and keeps the state read when it was built.
        guiItemVanish.updateToggle();
    }
}
