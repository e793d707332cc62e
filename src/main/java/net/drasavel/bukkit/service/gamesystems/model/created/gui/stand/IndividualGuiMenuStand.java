/*
 * Six-row menu for editing one stand of the session's created model. The constructor lays out the
 * pieces in the shape of a stand and adds the option toggles at columns 7–8. It also adds a back
 * button, a help button and a hopper button that clears all equipment. load stores the stand and
 * passes it to every item that implements Update. The stand field is null until load runs, so the
 * hopper button relies on an earlier load. The pieces read the created model and the list of
 * pieces through the package-private getters.
 */
package net.drasavel.bukkit.service.gamesystems.model.created.gui.stand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.gamesystems.model.Stand;
import net.drasavel.bukkit.service.gamesystems.model.StandEquipment;
import net.drasavel.bukkit.service.gamesystems.model.StandLimb;
import net.drasavel.bukkit.service.gamesystems.model.StandOption;
import net.drasavel.bukkit.service.gamesystems.model.created.CreatedModel;
import net.drasavel.bukkit.service.gamesystems.model.created.gui.model.IndividualGuiMenuModel;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuStand extends IndividualGuiMenu implements Update
{
    /**
     * Each piece and option reads this instance, and it holds the rotation selection that the
     * pieces share.
     */
    private final CreatedModel createdModel;
    private final List<GuiItemStandPiece> standItems = new ArrayList<>();
    private Stand stand;

    public IndividualGuiMenuStand(final String key, final Session session) {
        super(key, session, 6, Message.getTranslation("настройка_стенда", session.getLang()));

        createdModel = CreatedModel.get(getSession());

        // The menu cannot work without a created model, so construction fails at once instead of
        // failing later on the first click.
        if (createdModel == null) {
            throw new NullPointerException("createdModel == null");
        }

        // The grid is (column, row). Head at (3,1), arms and body across row 2, legs and feet down
        // column 3, leg limbs at (2,4) and (4,4), and whole-model rotation at (3,5).
        standItems.add(addItem(new GuiItemStandPiece(this, 3, 1, StandEquipment.HEAD, StandLimb.HEAD)));
        standItems.add(addItem(new GuiItemStandPiece(this, 2, 2, StandEquipment.MAINHAND, StandLimb.RIGHT_ARM)));
        standItems.add(addItem(new GuiItemStandPiece(this, 3, 2, StandEquipment.CHEST, StandLimb.BODY)));
        standItems.add(addItem(new GuiItemStandPiece(this, 4, 2, StandEquipment.OFFHAND, StandLimb.LEFT_ARM)));
        standItems.add(addItem(new GuiItemStandPiece(this, 3, 3, StandEquipment.LEGS, null)));
        standItems.add(addItem(new GuiItemStandPiece(this, 3, 4, StandEquipment.FEET, null)));
        standItems.add(addItem(new GuiItemStandPiece(this, 2, 4, null, StandLimb.RIGHT_LEG)));
        standItems.add(addItem(new GuiItemStandPiece(this, 4, 4, null, StandLimb.LEFT_LEG)));
        standItems.add(addItem(new GuiItemStandPiece(this, 3, 5, null, null)));

        addItem(new GuiItemBack(this, "model_model"));
        addItem(new GuiItemHelp(this, "описание_настройки_стенда"));

        addItem(new GuiItemOption(this, 7, 3, MaterialUtils.getMaterial("STONE_PLATE"),
                StandOption.PLATE, "отображать_ли_подставку"));
        addItem(new GuiItemOption(this, 8, 3, MaterialUtils.getMaterial("GLASS"),
                StandOption.INVISIBLE, "невидимый_ли_стенд"));
        addItem(new GuiItemOption(this, 8, 2, new ItemStack(MaterialUtils.getMaterial("STEP"), 1, (short) 5),
                StandOption.SMALL, "изменить_размер_стенда"));
        addItem(new GuiItemOption(this, 7, 2, MaterialUtils.getMaterial("ARMOR_STAND"),
                StandOption.SHOW_ARMS, "отображать_ли_руки"));

        // Each equipment slot is set to null, and then the viewer gets a single equipment update
        // for the armor stand. After that, the model page icon and every item in this menu are
        // refreshed.
        addItem(6, 6, MaterialUtils.getMaterial("HOPPER"), event -> {
            Arrays.stream(StandEquipment.values()).forEach(equipment -> stand.setEquipment(equipment, null));
            NMS.getSender().sendEquipmentEntity(createdModel.getView(), stand.getArmorStand());

            IndividualGuiMenuModel guiMenu = (IndividualGuiMenuModel) guiService
                    .getGuiPagesPlayer(getSession(), "model_model");
            if (guiMenu != null) {
                guiMenu.updateIcon(stand);
            }

            // Reloading refreshes every piece, so each one switches to the barrier icon after the
            // clear.
            load(stand);

        }).setText(Message.getTranslation("очистить_все_предметы_стенд", getSession().getLang()));
    }

    CreatedModel getCreatedModel() {
        return createdModel;
    }

    List<GuiItemStandPiece> getStandItems() {
        return standItems;
    }

    @Override
    public void load(final Stand stand) {
        this.stand = stand;
        // Only items that implement Update are refreshed, which covers both the stand pieces and
        // the option toggles. The back, help and hopper buttons are left alone.
        getItems().stream()
                .filter(item -> item instanceof Update)
                .forEach(item -> ((Update) item).load(stand));
    }
}
