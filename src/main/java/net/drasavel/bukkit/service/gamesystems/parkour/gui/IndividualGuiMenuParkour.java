/*
 * Builds a per-session menu titled in the session's language, with one ladder button for each
 * track held by ParkourService.
 */
package net.drasavel.bukkit.service.gamesystems.parkour.gui;

import java.util.concurrent.atomic.AtomicInteger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.parkour.ParkourService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuParkour extends IndividualGuiMenu {

    public IndividualGuiMenuParkour(String key, Session session) {
        super(key, session, 1, Message.getTranslation("\u043f\u0430\u0440\u043a\u0443\u0440\u044b", session.getLang()));
        // A mutable counter the lambda can advance: buttons fill row 1 from column 1 in track
        // iteration order, so three tracks land at x 1, 2 and 3.
        AtomicInteger nextX = new AtomicInteger(1);
        ParkourService.getInstance().tracks.forEach(parkourTrack -> this.addItem(new GuiItemParkour(this, nextX.getAndIncrement(), 1, MaterialUtils.getMaterial("LADDER"), parkourTrack)));
    }

}
