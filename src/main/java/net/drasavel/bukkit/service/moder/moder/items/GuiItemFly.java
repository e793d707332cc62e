/*
 * Flight toggle for the moderator menu: its starting value mirrors whether the player is currently
 * allowed to fly. When updateStage runs, it makes the player send the /fly command that matches
 * the chosen value. Unlike the vanish item, it does not compare against the live state first, so
 * each call with ENABLE or DISABLE sends a command.
 */
package net.drasavel.bukkit.service.moder.moder.items;

import java.util.Arrays;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemFlag;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemFlag.Value;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class GuiItemFly extends GuiItemFlag<Value> {

    public GuiItemFly(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("FEATHER"));
        Session session = getSession();
        setValues(
                Message.getTranslation("гуи_предмет_fly", session.getLang()),
                session.getPlayer().getAllowFlight() ? Value.ENABLE : Value.DISABLE,
                Arrays.asList(Value.ENABLE, Value.DISABLE)
        );
    }

    @Override
    public void updateStage() {
        if (getCurrent().equals(Value.ENABLE)) {
            // The change goes through a chat command that the player sends, not a direct
            // setAllowFlight call.
            getPlayer().chat("/fly on");
        } else if (getCurrent().equals(Value.DISABLE)) {
            getPlayer().chat("/fly off");
        }
    }
}
