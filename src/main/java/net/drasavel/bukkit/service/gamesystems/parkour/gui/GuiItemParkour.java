/*
 * A menu button for one parkour track: clicking it moves the clicking player to the track's start
 * location, at once on servers that are not survival and after a delay with a chat notice on
 * survival servers.
 */
package net.drasavel.bukkit.service.gamesystems.parkour.gui;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.parkour.ParkourTrack;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.util.TeleportTask;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemParkour extends GuiItem {

    private final ParkourTrack track;
    /**
     * The same value is shown to the player in the notice and passed to TeleportTask, so the two
     * always agree.
     */
    private final int TELEPORT_DELAY = 10;

    GuiItemParkour(IndividualGuiMenu individualGuiMenu, int x, int y, Material material, ParkourTrack track) {
        super(individualGuiMenu, x, y, material, (short) 0, x);
        this.track = track;
        this.setText(Message.getTranslation("\u043f\u0440\u0435\u0434\u043c\u0435\u0442_\u043f\u0430\u0440\u043a\u0443\u0440", individualGuiMenu.getSession().getLang(), "%name%", this.track.getName()));
    }

    @Override
    public void click(InventoryClickEvent event) {
        Player player = this.getPlayer();
        // Non-survival servers teleport immediately and skip the notice; clone hands the player a
        // copy rather than the track's own location object.
        if (!GameType.SURVIVAL.has(ServerUtils.CURRENT_SERVER_NAME)) {
            player.teleport(track.getStartLoc().clone());
            return;
        }
        this.getSession().sendTranslation("parkour_teleport_start", "%time%", TimeUtils.displaySecond(TELEPORT_DELAY, getSession().getLang()));
        TeleportTask.setTask(this.getSession(), track.getStartLoc().clone(), TELEPORT_DELAY);
    }

}
