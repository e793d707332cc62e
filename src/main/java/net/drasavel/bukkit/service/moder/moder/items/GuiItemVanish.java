/*
 * Vanish toggle for the moderator menu, keyed on the session's vanish metadata rather than on a
 * player field. Both its initial and its refreshed values come from that metadata. updateStage
 * sends /vanish only when the chosen value differs from it, because the same command is used both
 * to enable and to disable.
 */
package net.drasavel.bukkit.service.moder.moder.items;

import java.util.Arrays;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemFlag;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemFlag.Value;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class GuiItemVanish extends GuiItemFlag<Value> {

    public GuiItemVanish(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("CHAINMAIL_HELMET"));
        Session session = getSession();
        setValues(
                Message.getTranslation("гуи_предмет_ваниш", session.getLang()),
                session.hasMetadata("vanish") ? Value.ENABLE : Value.DISABLE,
                Arrays.asList(Value.ENABLE, Value.DISABLE)
        );
    }

    @Override
    public void updateStage() {
        // Example: choosing ENABLE with no vanish metadata sends /vanish once; choosing ENABLE
        // with the metadata already set sends nothing, so a repeated call cannot switch vanish
        // back off.
        if (getCurrent().equals(Value.ENABLE)) {
            if (!getSession().hasMetadata("vanish")) {
                change();
            }
        } else if (getCurrent().equals(Value.DISABLE)) {
            if (getSession().hasMetadata("vanish")) {
                change();
            }
        }
    }

    /**
     * The single toggle command used for both directions; the callers decide whether it is needed.
     */
    private void change() {
        getPlayer().chat("/vanish");
    }

    /**
     * Rebuilds the label, current value and value list from scratch so the shown value matches the
     * metadata; the menu calls this each time its inventory opens.
     */
    public void updateToggle() {
        setValues(
                Message.getTranslation("гуи_предмет_ваниш", getSession().getLang()),
                getSession().hasMetadata("vanish") ? Value.ENABLE : Value.DISABLE,
                Arrays.asList(Value.ENABLE, Value.DISABLE)
        );
    }
}
