/*
 * Builds the settings menu for one stand of the model under construction: part icons laid out in
 * the shape of a body, four option switches, a back button to the model menu and a button that
 * strips all equipment. The menu is retargeted through load, which stores the stand and passes it
 * to every item that implements Update. As a result, the items and the clear button act on
 * whichever stand was loaded last. Construction throws a NullPointerException when the session has
 * no created model.
 */
package net.drasavel.bukkit.service.model.created.gui.stand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.model.Stand;
import net.drasavel.bukkit.service.model.StandEquipment;
import net.drasavel.bukkit.service.model.StandLimb;
import net.drasavel.bukkit.service.model.StandOption;
import net.drasavel.bukkit.service.model.created.CreatedModel;
import net.drasavel.bukkit.service.model.created.gui.model.IndividualGuiMenuModel;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuStand extends IndividualGuiMenu implements Update {
    private final CreatedModel createdModel;
    private final List<GuiItemStandPiece> standItems;
    private Stand stand;

    public IndividualGuiMenuStand(String viewLoc, Session session) {
        super(viewLoc, session, 6, Message.getTranslation("настройка_стенда", session.getLang()));
        this.standItems = new ArrayList<>();
        this.createdModel = CreatedModel.get(this.getSession());

        if (this.createdModel == null) {
            throw new NullPointerException("createdModel == null");
        }

        // Layout by column and row: the head is at 3,1; the right arm, body and left arm span row
        // 2; the legs slot is at 3,3; the feet slot is at 3,4 between the two leg limbs; and the
        // whole-model rotation piece is at 3,5.
        standItems.add(this.addItem(new GuiItemStandPiece(this, 3, 1, StandEquipment.HEAD, StandLimb.HEAD)));
        standItems.add(this.addItem(new GuiItemStandPiece(this, 2, 2, StandEquipment.MAINHAND, StandLimb.RIGHT_ARM)));
        standItems.add(this.addItem(new GuiItemStandPiece(this, 3, 2, StandEquipment.CHEST, StandLimb.BODY)));

        standItems.add(this.addItem(new GuiItemStandPiece(this, 4, 2, StandEquipment.OFFHAND, StandLimb.LEFT_ARM)));

        standItems.add(this.addItem(new GuiItemStandPiece(this, 3, 3, StandEquipment.LEGS, null)));


        standItems.add(this.addItem(new GuiItemStandPiece(this, 3, 4, StandEquipment.FEET, null)));

        standItems.add(this.addItem(new GuiItemStandPiece(this, 2, 4, null, StandLimb.RIGHT_LEG)));

        standItems.add(this.addItem(new GuiItemStandPiece(this, 4, 4, null, StandLimb.LEFT_LEG)));

        standItems.add(this.addItem(new GuiItemStandPiece(this, 3, 5, null, null)));


        this.addItem(new GuiItemBack(this, "model_model"));

        this.addItem(new GuiItemHelp(this, "описание_настройки_стенда"));

        this.addItem(new GuiItemOption(this, 7, 3, MaterialUtils.getMaterial("STONE_PLATE"), StandOption.PLATE, "отображать_ли_подставку"));

        this.addItem(new GuiItemOption(this, 8, 3, MaterialUtils.getMaterial("GLASS"), StandOption.INVISIBLE, "невидимый_ли_стенд"));

        this.addItem(new GuiItemOption(this, 8, 2, new ItemStack(MaterialUtils.getMaterial("STEP"), 1, (short) 5), StandOption.SMALL, "изменить_размер_стенда"));

        this.addItem(new GuiItemOption(this, 7, 2, MaterialUtils.getMaterial("ARMOR_STAND"), StandOption.SHOW_ARMS, "отображать_ли_руки"));


        // Clears every equipment slot and sends the stand's equipment for the model's view. It
        // then refreshes the stand's icon in the model menu if one is found, and reloads this menu
        // so the part icons turn back into barriers.
        this.addItem(6, 6, MaterialUtils.getMaterial("HOPPER"), event -> {
            Arrays.stream(StandEquipment.values()).forEach(x -> stand.setEquipment(x, null));
            NMS.getSender().sendEquipmentEntity(this.createdModel.getView(), stand.getArmorStand());

            IndividualGuiMenuModel guiMenu = (IndividualGuiMenuModel) guiService.getGuiPagesPlayer(this.getSession(), "model_model");
            if (guiMenu != null) {
                guiMenu.updateIcon(this.stand);
            }
            this.load(this.stand);
        }).setText(Message.getTranslation("очистить_все_предметы_стенд", this.getSession().getLang()));


    }

    CreatedModel getCreatedModel() {
        return this.createdModel;
    }

    /**
     * Used by GuiItemStandPiece to un-highlight the previous rotation target on the same stand.
     */
    List<GuiItemStandPiece> getStandItems() {
        return standItems;
    }

    @Override
    public void load(Stand stand) {
        this.stand = stand;
        this.getItems().stream().filter(x -> x instanceof Update).forEach(x -> ((Update) x).load(stand));
    }
}
