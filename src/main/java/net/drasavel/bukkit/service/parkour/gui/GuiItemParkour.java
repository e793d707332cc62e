/*
 * A menu button for one parkour track. When clicked, it sends the player to the track's start: at
 * once on servers outside the survival game type, or after a delayed teleport task with a chat
 * notice on survival servers.
 */
package net.drasavel.bukkit.service.parkour.gui;

import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.parkour.ParkourTrack;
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
     * The same delay is used for the chat message, shown as seconds, and for the teleport task.
     */
    private final int TELEPORT_DELAY = 10;

    GuiItemParkour(IndividualGuiMenu individualGuiMenu, int slot, int page, Material material, ParkourTrack track) {
        super(individualGuiMenu, slot, page, material, (short)0, slot);
        this.track = track;
        setText(Message.getTranslation("предмет_паркур", individualGuiMenu.getSession().getLang(), "%name%", this.track.getName()));
    }

    @Override
    public void click(InventoryClickEvent event) {
        final Player p = getPlayer();
        if (!GameType.SURVIVAL.has(ServerUtils.CURRENT_SERVER_NAME)) {
            // The start location is cloned, so the track's own Location object is not handed to
            // the player or the task.
            p.teleport(track.getStartLoc().clone());
        } else {
            getSession().sendTranslation("parkour_teleport_start", "%time%", TimeUtils.displaySecond(TELEPORT_DELAY, getSession().getLang()));
            TeleportTask.setTask(getSession(), track.getStartLoc().clone(), TELEPORT_DELAY);
        }
    }
}
