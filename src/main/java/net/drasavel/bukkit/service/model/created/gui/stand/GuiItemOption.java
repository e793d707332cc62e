/*
 * A switch in the stand menu that turns one StandOption on or off for the stand last passed to
 * load. The cast to IndividualGuiMenuStand runs at field initialization, so the menu passed in
 * must be of that type. The label is translated once and is reused each time load resets the
 * switch from the stand.
 */
package net.drasavel.bukkit.service.model.created.gui.stand;

import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemSwitch;
import net.drasavel.bukkit.service.model.Stand;
import net.drasavel.bukkit.service.model.StandOption;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class GuiItemOption extends GuiItemSwitch implements Update {
    private Stand stand;
    private final IndividualGuiMenuStand guiMenu = (IndividualGuiMenuStand) getGuiMenu();
    private final StandOption option;
    private final String text;


    public GuiItemOption(IndividualGuiMenu individualGuiMenu, int x, int y, Material material, StandOption option, String messText) {
        this(individualGuiMenu, x, y, new ItemStack(material), option, messText);
    }

    public GuiItemOption(IndividualGuiMenu individualGuiMenu, int x, int y, ItemStack item, StandOption option, String messText) {
        super(individualGuiMenu, x, y, item);
        this.option = option;
        this.text = Message.getTranslation(messText, this.getSession().getLang());
    }

    @Override
    public void onEnable(boolean enable) {
        // Relies on load having run first, because stand stays null until then.
        stand.setOption(this.guiMenu.getCreatedModel().getView(), option, enable);
    }

    @Override
    public void load(Stand stand) {
        this.stand = stand;
        setEnable(stand.isOption(option), this.text);
    }
}
