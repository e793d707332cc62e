/*
 * Toggle button in the stand settings menu that shows and changes one on/off option of a stand.
 * Its label is translated once, at construction, into the session's language. load binds the stand
 * and sets the switch state from it, and onEnable writes a new state back to the stand through the
 * created model's view. load must run before onEnable, because the stand field starts out null.
 */
package net.drasavel.bukkit.service.gamesystems.model.created.gui.stand;

import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemSwitch;
import net.drasavel.bukkit.service.gamesystems.model.Stand;
import net.drasavel.bukkit.service.gamesystems.model.StandOption;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class GuiItemOption extends GuiItemSwitch implements Update
{
    private Stand stand;
    /**
     * The cast happens in a field initializer, which runs after the super constructor has
     * returned, so getGuiMenu is available; any menu that is not an IndividualGuiMenuStand throws
     * ClassCastException here.
     */
    private final IndividualGuiMenuStand guiMenu = (IndividualGuiMenuStand) getGuiMenu();
    private final StandOption option;
    private final String text;

    public GuiItemOption(final IndividualGuiMenu individualGuiMenu, final int x,
                         final int y, final Material material,
                         final StandOption option, final String messageKey) {
        this(individualGuiMenu, x, y, new ItemStack(material), option, messageKey);
    }

    public GuiItemOption(final IndividualGuiMenu individualGuiMenu, final int x,
                         final int y, final ItemStack item,
                         final StandOption option, final String messageKey) {
        super(individualGuiMenu, x, y, item);
        this.option = option;
        this.text = Message.getTranslation(messageKey, getSession().getLang());
    }

    @Override
    public void onEnable(final boolean enable) {
        stand.setOption(guiMenu.getCreatedModel().getView(), option, enable);
    }

    @Override
    public void load(final Stand stand) {
        this.stand = stand;
        setEnable(stand.isOption(option), text);
    }
}
