/*
 * Shows one stand of the model being built as a clickable icon in the model-editing menu, pictured
 * by the stand's first worn equipment piece and glowing with an extra caption while the stand is
 * in the model's move selection. Right-click toggles the stand in that shared selection set and
 * updates the glow, while left-click loads the stand into the session's "model_stand" menu and
 * opens it. The constructor reads the selection so that icons rebuilt on page loads keep their
 * highlight.
 */
package net.drasavel.bukkit.service.gamesystems.model.created.gui.model;

import java.util.Set;
import java.util.stream.Stream;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.gamesystems.model.Stand;
import net.drasavel.bukkit.service.gamesystems.model.StandEquipment;
import net.drasavel.bukkit.service.gamesystems.model.created.gui.stand.IndividualGuiMenuStand;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemStand extends GuiItem {

    /**
     * Fallback icon shared by every instance; generateIcon returns a clone, so each item gets its
     * own stack and not this one.
     */
    private static final ItemStack none = new ItemStack(MaterialUtils.getMaterial("ARMOR_STAND"));

    private final Stand stand;
    private final String textAppendSelect = Message.getTranslation("гуи_предмет_выбрано", getSession().getLang());
    private final String text = Message.getTranslation("гуи_стенд_модельки",getSession().getLang());
    private final IndividualGuiMenuModel guiMenu;


    public GuiItemStand(final GuiMenu guiMenu, final int x, final int y, final Stand stand) {
        super(guiMenu, x, y, generateIcon(stand));
        // The page's menu must be an IndividualGuiMenuModel or this cast throws; the constructor
        // argument is only handed to the superclass.
        this.guiMenu = (IndividualGuiMenuModel) getGuiPage().getGuiMenu();
        this.stand = stand;

        // Restores the highlight from the shared selection, so a reloaded page shows what is
        // already selected.
        setSelected(this.guiMenu.getCreatedModel().getSelectMove().contains(stand));
    }

    // First non-empty equipment piece of the stand, or an armor stand icon
    private static ItemStack generateIcon(Stand stand) {
        // The order of StandEquipment.values() decides priority: if the first slot is empty and
        // the second holds an item, that item becomes the icon.
        return Stream.of(StandEquipment.values())
                .map(stand::getEquipment)
                .filter(item -> !ItemStackUtils.isNullOrAir(item))
                .findFirst()
                .orElse(none).clone();
    }

    @Override
    public void click(final InventoryClickEvent event) {
        if(event.getClick().equals(ClickType.RIGHT)){
            final Set<Stand> selectMove = guiMenu.getCreatedModel().getSelectMove();
            // The old state is read before the change: the glow flips to its inverse and the set
            // is then changed to match.
            final boolean select = selectMove.contains(stand);
            setSelected(!select);
            if(select){
                selectMove.remove(stand);
            }else{
                selectMove.add(stand);
            }
        }else if(event.getClick().equals(ClickType.LEFT)){
            // Uses the menu stored for this session under "model_stand"; when there is none, a
            // left-click does nothing.
            final IndividualGuiMenuStand guiMenu = (IndividualGuiMenuStand) guiService.getGuiPlayer ( getSession (), "model_stand");
            if (guiMenu != null) {
                guiMenu.load(stand);
                guiMenu.openOwner();
            }
        }
    }

    public Stand getStand() {
        return stand;
    }

    public void updateIcon(){
        setItem(generateIcon(stand));
    }

    /**
     * Only changes appearance; callers keep the selection set in step themselves.
     */
    public void setSelected(boolean selected){
        setEnchantEffect(selected);

        setText(text+(selected ?  textAppendSelect : ""));
    }

}
