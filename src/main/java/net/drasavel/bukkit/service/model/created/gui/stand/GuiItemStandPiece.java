/*
 * A menu icon for one part of a stand: an equipment slot, a limb, both, or neither, where neither
 * stands for rotating the whole model. Right-click makes the part the created model's
 * SelectedRotate target. Left-click on an equipment part puts a one-item copy of the cursor item
 * into that slot. The text suffix and the enchant glow show whether the part is the current
 * rotation target, and load refreshes both the shown item and this highlight for a newly chosen
 * stand.
 */
package net.drasavel.bukkit.service.model.created.gui.stand;

import javax.annotation.Nullable;

import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.model.Stand;
import net.drasavel.bukkit.service.model.StandEquipment;
import net.drasavel.bukkit.service.model.StandLimb;
import net.drasavel.bukkit.service.model.created.CreatedModel;
import net.drasavel.bukkit.service.model.created.SelectedRotate;
import net.drasavel.bukkit.service.model.created.gui.model.IndividualGuiMenuModel;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemStandPiece extends GuiItem implements Update {

    /**
     * These are shared template icons; each use takes a clone, so changes to one item never alter
     * the templates.
     */
    private final static ItemStack onlyRotate = new ItemStack(MaterialUtils.getMaterial("ARROW"));
    private final static ItemStack none = new ItemStack(MaterialUtils.getMaterial("BARRIER"));
    private final static ItemStack spectral = new ItemStack(MaterialUtils.getMaterial("SPECTRAL_ARROW"));

    private final IndividualGuiMenuStand guiMenu = (IndividualGuiMenuStand) getGuiMenu();
    private final StandEquipment standEquipment;
    private final StandLimb standLimb;
    private final String textAppendSelect = Message.getTranslation("гуи_предмет_выбрано", this.getSession().getLang());
    private final String text;
    private Stand stand;

    public GuiItemStandPiece(IndividualGuiMenu individualGuiMenu, int x, int y, @Nullable StandEquipment standEquipment, @Nullable StandLimb standLimb) {
        super(individualGuiMenu, x, y, none.clone());
        this.standEquipment = standEquipment;
        this.standLimb = standLimb;

        StringBuilder text = new StringBuilder();

        Lang lang = this.getSession().getLang();

        text.append(Message.getTranslation("элемент_модели", lang));

        // Icon choice: neither part gives the spectral arrow, a limb alone gives the arrow, and
        // any equipment slot keeps the barrier until load shows the real item.
        if (standLimb == null && standEquipment == null) {
            text.append(Message.getTranslation("повернуть_всю_модель", lang));
            setItem(spectral.clone());
        } else {
            if (standLimb != null) {
                text.append(Message.getTranslation("limb_элемент_модели", lang));
            }

            if (standEquipment != null) {
                if (standLimb != null) {
                    text.append("\n \n");
                }
                text.append(Message.getTranslation("equipment_элемент_модели", lang));
            } else {
                setItem(onlyRotate.clone());
            }
        }

        // The base text is kept so that setSelected can append the selected marker without it
        // stacking up.
        setText(this.text = text.toString());
    }

    @Override
    public void load(Stand stand) {
        this.stand = stand;
        if (standEquipment != null) {
            ItemStack item = stand.getEquipment(standEquipment);
            this.setItem(ItemStackUtils.isNullOrAir(item) ? none.clone() : item);
        }
        boolean select = false;
        // Only limb parts and the whole-model part can be rotation targets; equipment-only parts
        // such as legs or feet are never highlighted.
        if (standLimb != null || standEquipment == null) {
            final SelectedRotate selectedRotate = this.guiMenu.getCreatedModel().getSelectedRotate();
            select = selectedRotate != null && selectedRotate.equals(this.stand, this.standLimb, this.standEquipment);

        }
        setSelected(select);
    }

    @Override
    public void click(InventoryClickEvent event) {
        if (event.getClick().isRightClick()) {
            if ((standLimb != null || standEquipment == null)) {
                CreatedModel createdModel = this.guiMenu.getCreatedModel();
                final SelectedRotate selectedRotate = this.guiMenu.getCreatedModel().getSelectedRotate();
                boolean select = selectedRotate != null && selectedRotate.equals(this.stand, this.standLimb, this.standEquipment);
                if (select) {
                    createdModel.setSelectedRotate(null);
                } else {
                    // When another part of the same stand was the target, its icon is
                    // un-highlighted here. A target on a different stand has no icon in this menu,
                    // so there is nothing to clear.
                    if (selectedRotate != null && selectedRotate.getStand().equals(this.stand)) {
                        this.guiMenu.getStandItems().stream().filter(x -> selectedRotate.equals(x.stand, x.standLimb, x.standEquipment)).findFirst().ifPresent(x -> x.setSelected(false));
                    }
                    createdModel.setSelectedRotate(new SelectedRotate(this.stand, this.standLimb, this.standEquipment));
                }
                setSelected(!select);
            }
        } else if (event.getClick().isLeftClick() && standEquipment != null) {
            // The cursor item is not taken; a one-item copy is stored and shown. An empty cursor
            // clears the slot and restores the barrier icon.
            ItemStack cursor = event.getCursor();
            if (!ItemStackUtils.isNullOrAir(cursor)) {
                cursor = event.getCursor().clone();
                cursor.setAmount(1);
                this.setItem(cursor.clone());
            } else {
                this.setItem(none.clone());
            }
            this.stand.setEquipment(this.guiMenu.getCreatedModel().getModel().getView(), this.standEquipment, cursor);
            // Keeps the stand's icon in the model menu in step when a model menu is found for this
            // session.
            IndividualGuiMenuModel guiMenu = (IndividualGuiMenuModel) guiService.getGuiPagesPlayer(this.getSession(), "model_model");
            if (guiMenu != null) {
                guiMenu.updateIcon(this.stand);
            }
        }
    }

    public void setSelected(boolean selected) {
        setEnchantEffect(selected);
        setText(text + (selected ? this.textAppendSelect : ""));
    }
}
