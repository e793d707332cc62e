/*
 * Builds a player's parkour menu with one ladder button for each registered track, all placed on
 * page 1.
 */
package net.drasavel.bukkit.service.parkour.gui;

import java.util.concurrent.atomic.AtomicInteger;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.parkour.ParkourService;
import net.drasavel.bukkit.service.parkour.ParkourTrack;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuParkour extends IndividualGuiMenu {

    public IndividualGuiMenuParkour(String sectionKey, Session session) {
        super(sectionKey, session, 1, Message.getTranslation("паркуры", session.getLang()));
        // The counter is an AtomicInteger because the lambda cannot reassign a local variable.
        // Slots start at 1, so three tracks land in slots 1, 2 and 3.
        AtomicInteger position = new AtomicInteger(1);
        ParkourService.getInstance().tracks.forEach(track ->
                addItem(new GuiItemParkour(IndividualGuiMenuParkour.this, position.getAndIncrement(), 1, MaterialUtils.getMaterial("LADDER"), track)));
    }
}
