/*
 * Menu slot for one part of a stand, which can carry an equipment slot, a limb for rotation, both,
 * or neither. A piece with neither stands for rotating the whole model. The constructor builds the
 * label and picks the starting icon. load shows the stand's current item and the selection mark. A
 * right click toggles the shared rotation selection held by the created model, and a left click
 * puts a copy of the cursor item into the stand. A left-click change also refreshes the stand's
 * icon on the "model_model" page when that page exists for the session.
 */
package net.drasavel.bukkit.service.gamesystems.model.created.gui.stand;

import javax.annotation.Nullable;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.model.Stand;
import net.drasavel.bukkit.service.gamesystems.model.StandEquipment;
import net.drasavel.bukkit.service.gamesystems.model.StandLimb;
import net.drasavel.bukkit.service.gamesystems.model.created.CreatedModel;
import net.drasavel.bukkit.service.gamesystems.model.created.SelectedRotate;
import net.drasavel.bukkit.service.gamesystems.model.created.gui.model.IndividualGuiMenuModel;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Элемент стенда, который можно выбрать и в него переложить / вытащить экипировку.
 */
public class GuiItemStandPiece extends GuiItem implements Update
{
    /**
     * The icon templates are shared across all pieces, so every use clones them and no piece can
     * change another's icon through a shared ItemStack.
     */
    private static final ItemStack onlyRotate = new ItemStack(MaterialUtils.getMaterial("ARROW"));
    private static final ItemStack none = new ItemStack(MaterialUtils.getMaterial("BARRIER"));
    private static final ItemStack spectral = new ItemStack(MaterialUtils.getMaterial("SPECTRAL_ARROW"));

    private final IndividualGuiMenuStand guiMenu = (IndividualGuiMenuStand) getGuiMenu();
    private final StandEquipment standEquipment;
    private final StandLimb standLimb;
    private final String textAppendSelect = Message.getTranslation("гуи_предмет_выбрано", getSession().getLang());
    private final String text;
    private Stand stand;

    /**
     * @param individualGuiMenu       меню
     * @param x                       x
     * @param y                       y
     * @param standEquipment          экипировка для взаимодействия. null = если не имеет значения.
     * @param standLimb               для выбора через rotate. null = если не имеет значения.
     */
    public GuiItemStandPiece(final IndividualGuiMenu individualGuiMenu, int x,
                             int y, @Nullable final StandEquipment standEquipment,
                             final @Nullable StandLimb standLimb) {

        // The piece starts with the barrier icon, and only the branches below replace it. An
        // equipment piece keeps the barrier until load shows the real item.
        super(individualGuiMenu, x, y, none.clone());

        this.standEquipment = standEquipment;
        this.standLimb = standLimb;
        StringBuilder text = new StringBuilder();
        Lang lang = getSession().getLang();
        text.append(Message.getTranslation("элемент_модели", lang));

        // With neither value set, the piece rotates the whole model and gets the spectral arrow
        // icon. For example, the slot at (3,5) in the stand menu.
        if (standLimb == null && standEquipment == null) {
            text.append(Message.getTranslation("повернуть_всю_модель", lang));
            setItem(spectral.clone());

        } else {
            if (standLimb != null) {
                text.append(Message.getTranslation("limb_элемент_модели", lang));
            }
            // A piece with both parts, such as HEAD with the HEAD limb, gets a blank line between
            // the limb text and the equipment text.
            if (standEquipment != null) {
                if (standLimb != null)
                    text.append("\n \n");

                text.append(Message.getTranslation("equipment_элемент_модели", lang));

            } else {
                // A limb-only piece, such as RIGHT_LEG, takes the arrow icon and offers nothing
                // but rotation.
                setItem(onlyRotate.clone());
            }
        }

        // The base text is kept so that setSelected can rebuild the label without stacking the
        // selected suffix.
        setText(this.text = text.toString());
    }

    @Override
    public void load(final Stand stand) {
        this.stand = stand;
        // An empty or air slot falls back to a barrier clone, so an equipment piece never shows as
        // an empty slot.
        if (standEquipment != null) {
            final ItemStack item = stand.getEquipment(standEquipment);
            setItem(ItemStackUtils.isNullOrAir(item) ? none.clone() : item);
        }

        boolean select = false;
        // Only rotatable pieces (those with a limb, or the whole-model piece) can be selected. An
        // equipment-only piece such as LEGS or FEET always ends up unselected.
        if (standLimb != null || standEquipment == null) {
            final SelectedRotate selectedRotate = guiMenu.getCreatedModel().getSelectedRotate();
            select = selectedRotate != null
                    && selectedRotate.equals(this.stand, standLimb, standEquipment);
        }

        setSelected(select);
    }

    @Override
    public void click(final InventoryClickEvent event) {
        if (event.getClick().isRightClick()) {
            if (standLimb != null || standEquipment == null) {
                final CreatedModel createdModel = guiMenu.getCreatedModel();
                // The selection is compared by stand, limb and equipment together, so two pieces
                // on the same stand are never selected at once.
                final SelectedRotate selectedRotate = guiMenu.getCreatedModel().getSelectedRotate();
                final boolean select = selectedRotate != null
                        && selectedRotate.equals(stand, standLimb, standEquipment);

                if (select) {
                    createdModel.setSelectedRotate(null);
                } else {
                    // The previous piece is unmarked only when it belongs to this same stand,
                    // since standItems holds only the pieces of this menu.
                    if (selectedRotate != null && selectedRotate.getStand().equals(stand)) {
                        guiMenu.getStandItems().stream()
                                .filter(item -> selectedRotate.equals(item.stand, item.standLimb, item.standEquipment))
                                .findFirst()
                                .ifPresent(item -> item.setSelected(false));
                    }
                    // The new SelectedRotate replaces whatever selection the created model held
                    // before, including one on another stand.
                    createdModel.setSelectedRotate(new SelectedRotate(stand, standLimb, standEquipment));
                }

                // The mark flips: a selected piece is cleared, and an unselected piece becomes
                // selected.
                setSelected(!select);
            }

        } else if (event.getClick().isLeftClick() && standEquipment != null) {
            //редактирование экипировки

            ItemStack cursor = event.getCursor();
            // The cursor is cloned and set to an amount of 1, so the stand holds a single item.
            // The player's cursor stack itself is never changed.
            if (!ItemStackUtils.isNullOrAir(cursor)) {
                cursor = event.getCursor().clone();
                cursor.setAmount(1);
                setItem(cursor.clone());
            } else {
                // An empty cursor clears the slot. The null or air cursor is still passed on to
                // setEquipment below.
                setItem(none.clone());
            }

            stand.setEquipment(guiMenu.getCreatedModel().getModel().getView(), standEquipment, cursor);
            // This local guiMenu hides the field of the same name. It is the model page, which can
            // be null when that page is not open for the session.
            IndividualGuiMenuModel guiMenu = (IndividualGuiMenuModel) guiService.getGuiPagesPlayer(getSession(), "model_model");
            if (guiMenu != null) {
                guiMenu.updateIcon(stand);
            }
        }
    }

    /**
     * The label is always rebuilt from the base text, so calling this again with the same value
     * does not add the suffix twice.
     */
    public void setSelected(final boolean selected) {
        setEnchantEffect(selected);
        setText(text + (selected ? textAppendSelect : ""));
    }

}
