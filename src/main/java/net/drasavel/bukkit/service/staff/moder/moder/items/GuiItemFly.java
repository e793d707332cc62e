/*
 * Two-state feather item in the moderator menu that shows and sets flight. It reads the starting
 * value from the player's allowFlight flag, and updateStage turns the current value into a /fly on
 * or /fly off chat command.
 */
package net.drasavel.bukkit.service.staff.moder.moder.items;

import java.util.Arrays;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemFlag;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class GuiItemFly extends GuiItemFlag<GuiItemFlag.Value> {

    public GuiItemFly(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("FEATHER"));

        Session session = getSession();
        // Initial state mirrors getAllowFlight at build time; for example, a player who can
        // already fly starts on ENABLE. The option list is ENABLE then DISABLE.
        setValues(
                Message.getTranslation("гуи_предмет_fly", session.getLang()),
                session.getPlayer().getAllowFlight() ? GuiItemFlag.Value.ENABLE : GuiItemFlag.Value.DISABLE,
                Arrays.asList(GuiItemFlag.Value.ENABLE, GuiItemFlag.Value.DISABLE));
    }

    @Override
    public void updateStage() {
        // The command is sent without checking the player's present flight state, because each
        // form names the wanted state outright.
        if (getCurrent().equals(GuiItemFlag.Value.ENABLE)) {
            getPlayer().chat("/fly on");
        } else if (getCurrent().equals(GuiItemFlag.Value.DISABLE)) {
            getPlayer().chat("/fly off");
        }
    }
}
