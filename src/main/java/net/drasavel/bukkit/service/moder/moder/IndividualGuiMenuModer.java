/*
 * Builds a five-row moderator tool menu for one session, with every label translated into that
 * session's language. Most slots are command buttons that make the player send a fixed slash
 * command; two are toggles (vanish and flight) and one is a text item. The vanish toggle is kept
 * in a field so that each time the inventory opens, its shown state can be read again from the
 * session, because vanish may have changed outside this menu.
 */
package net.drasavel.bukkit.service.moder.moder;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemCommand;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.moder.moder.items.GuiItemFly;
import net.drasavel.bukkit.service.moder.moder.items.GuiItemVanish;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryOpenEvent;

public class IndividualGuiMenuModer extends IndividualGuiMenu {

    /**
     * Kept separately from the other items because it is the only one whose display is refreshed
     * on open; see onInventoryOpenEvent.
     */
    private final GuiItemVanish guiItemVanish;

    public IndividualGuiMenuModer(String key, Session session) {
        super(key, session, 5, Message.getTranslation("название_гуи_модер", session.getLang()));

        // The first coordinate steps along a row and the second picks the row: this row fills
        // columns 2 through 8, and the next group fills columns 2 through 5 of row 4, plus column
        // 8.
        addItem(guiItemVanish = new GuiItemVanish(this, 2, 2));
        addItem(new GuiItemCommand(this, 3, 2, MaterialUtils.getMaterial("COOKED_CHICKEN"), Message.getTranslation("предмет_гуи_еда", session.getLang()), "/feed", false));
        addItem(new GuiItemCommand(this, 4, 2, MaterialUtils.getMaterial("GOLDEN_APPLE"), Message.getTranslation("предмет_гуи_здоровье", session.getLang()), "/heal", false));
        addItem(new GuiItemFly(this, 5, 2));
        // Only the /back button passes true as the last argument; every other command item here
        // passes false.
        addItem(new GuiItemCommand(this, 6, 2, MaterialUtils.getMaterial("ENDER_PEARL"), Message.getTranslation("предмет_гуи_тп_назад", session.getLang()), "/back", true));
        addItem(new GuiItemCommand(this, 7, 2, MaterialUtils.getMaterial("HOPPER"), Message.getTranslation("предмет_гуи_ci", session.getLang()), "/ci", false));
        // The two /rain buttons below send the same command with different arguments, on and off.
        addItem(new GuiItemCommand(this, 8, 2, MaterialUtils.getMaterial("BOOK_AND_QUILL"), Message.getTranslation("предмет_гуи_очистить_чат", session.getLang()), "/cls", false));

        addItem(new GuiItemCommand(this, 2, 4, MaterialUtils.getMaterial("MAGMA_CREAM"), Message.getTranslation("предмет_гуи_день", session.getLang()), "/day", false));
        addItem(new GuiItemCommand(this, 3, 4, MaterialUtils.getMaterial("SNOW_BALL"), Message.getTranslation("предмет_гуи_ночь", session.getLang()), "/night", false));
        addItem(new GuiItemCommand(this, 4, 4, MaterialUtils.getMaterial("BUCKET"), Message.getTranslation("предмет_гуи_солнце", session.getLang()), "/rain off", false));
        addItem(new GuiItemCommand(this, 5, 4, MaterialUtils.getMaterial("WATER_BUCKET"), Message.getTranslation("предмет_гуи_дождь", session.getLang()), "/rain on", false));

        // Unlike the command items, the text item takes the raw translation key rather than an
        // already translated string.
        addItem(new GuiItemText(this, 8, 4, MaterialUtils.getMaterial("BOOK"), "предмет_гуи_модер_инфа"));
    }

    @Override
    protected void onInventoryOpenEvent(InventoryOpenEvent event) {
        // The fly toggle is not refreshed here, so its shown state stays as read from
        // getAllowFlight when the menu was built.
        guiItemVanish.updateToggle();
    }
}
