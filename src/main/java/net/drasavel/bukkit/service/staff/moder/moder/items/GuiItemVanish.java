/*
 * Two-state item in the moderator menu that shows and sets vanish, using the presence of the
 * session's "vanish" metadata as the source of truth. updateStage brings the player in line with
 * the chosen value by sending /vanish, and updateToggle re-reads the metadata so the shown value
 * matches it again.
 */
package net.drasavel.bukkit.service.staff.moder.moder.items;

import java.util.Arrays;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemFlag;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class GuiItemVanish extends GuiItemFlag<GuiItemFlag.Value> {

    public GuiItemVanish(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("CHAINMAIL_HELMET"));

        Session session = getSession();
        // Starts on ENABLE when the "vanish" metadata is present and DISABLE otherwise.
        setValues(
                Message.getTranslation("гуи_предмет_ваниш", session.getLang()),
                session.hasMetadata("vanish") ? GuiItemFlag.Value.ENABLE : GuiItemFlag.Value.DISABLE,
                Arrays.asList(GuiItemFlag.Value.ENABLE, GuiItemFlag.Value.DISABLE));
    }

    @Override
    public void updateStage() {
        // /vanish takes no argument, so it is sent only when the wanted value differs from the
        // metadata. For example, ENABLE with the metadata already present sends nothing, and
        // ENABLE without it sends one /vanish.
        if (getCurrent().equals(GuiItemFlag.Value.ENABLE)) {
            if (!getSession().hasMetadata("vanish")) {
                change();
            }
        } else if (getCurrent().equals(GuiItemFlag.Value.DISABLE)) {
            if (getSession().hasMetadata("vanish")) {
                change();
            }
        }
    }

    private void change() {
        getPlayer().chat("/vanish");
    }

    /**
     * Rebuilds the values from current metadata with the same label and option order as the
     * constructor; IndividualGuiMenuModer calls it on every inventory open.
     */
    public void updateToggle() {
        setValues(
                Message.getTranslation("гуи_предмет_ваниш", getSession().getLang()),
                getSession().hasMetadata("vanish") ? GuiItemFlag.Value.ENABLE : GuiItemFlag.Value.DISABLE,
                Arrays.asList(GuiItemFlag.Value.ENABLE, GuiItemFlag.Value.DISABLE));
    }
}
