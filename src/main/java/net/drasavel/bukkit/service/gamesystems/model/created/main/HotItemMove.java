/*
 * Hotbar stick that nudges every stand selected in the model along the axis the player is looking
 * at, with right click moving forward and left click moving back. Each click first updates the
 * speed from the time since the last click and builds one offset vector. That offset is added to
 * each stand's offset, the result is snapped to a 1/16 grid, and it is applied through the model's
 * view. With one stand selected, the action bar also shows the new coordinate of the moved axis;
 * otherwise it shows only the speed.
 */
package net.drasavel.bukkit.service.gamesystems.model.created.main;

import java.util.Collection;

import net.drasavel.bukkit.service.gamesystems.model.Stand;
import net.drasavel.bukkit.service.gamesystems.model.created.CreatedModel;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.utils.myevents.SessionInteractMyEvent;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;

import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class HotItemMove extends HotItem {

    /**
     * Step size of 1/16 block, used both as the per-click unit and as the grid that floorLocation
     * snaps to.
     */
    private final double minXYZ = (1d / 16d);
    private final CreatedModel createdModel;

    /**
     * Step multiplier from 1 to 8, kept between clicks and updated by checkSpeed.
     */
    private int speed = 1;

    public HotItemMove(HotBar hotbar, CreatedModel createdModel, int slot) {
        super(hotbar, new ItemStack(MaterialUtils.getMaterial("STICK")),
                "main_item_model_перемещение", slot);

        setTranslate(true);
        setDelayClick(0L);

        this.createdModel = createdModel;
    }

    @Override
    public void click(SessionInteractMyEvent event) {
        Collection<Stand> selectMove = createdModel.getSelectMove();

        if (selectMove.isEmpty()) {
            PlayerUtils.sendMessageDenyKey(event.getSession(), "вы_не_выбрали_элемент");
            return;
        }

        BlockFace face = PlayerUtils.getDirectionFace(getSession().getPlayer());
        // Moving stops when no single look direction can be taken, since the offset is built from
        // the face's unit components.
        if (face == null) {
            PlayerUtils.sendMessageDenyKey(createdModel.getSession(), "нечеткое_направление_взгляда");
            return;
        }

        checkSpeed();
        double move = minXYZ * speed;
        int direction = event.isRight() ? 1 : -1;
        // Only the nonzero components of the face produce movement; e.g. speed 3 facing east on a
        // right click gives (3/16, 0, 0) = (0.1875, 0, 0).
        Vector offset = new Vector((move * face.getModX()) * direction,
                (move * face.getModY()) * direction,
                (move * face.getModZ()) * direction);

        // если выбрали одного, можно обойтись без цикла
        if (selectMove.size() == 1) {
            Stand stand = selectMove.iterator().next();
            Vector floor = floorLocation(stand.getOffset().add(offset));
            stand.setOffset(createdModel.getModel().getView(), floor);

            StringBuilder bar = new StringBuilder();
            bar.append("§c§lSpeed: ").append(speed).append("; ");

            // X and Y are reported through else-if, while Z is checked on its own, so a face with
            // both X and Z components shows both values.
            if (offset.getX() != 0)
                bar.append("X: ").append(floor.getX());
            else if (offset.getY() != 0)
                bar.append("Y: ").append(floor.getY());

            if (offset.getZ() != 0)
                bar.append("Z: ").append(floor.getZ());

            PlayerUtils.sendActionBar(getSession().getPlayer(), bar.toString());
            return;
        }

        selectMove.forEach(e -> e.setOffset(createdModel.getModel().getView(),
                floorLocation(e.getOffset().add(offset))));
        PlayerUtils.sendActionBar(getSession().getPlayer(), "§c§lSpeed: " + speed);
    }

    public Vector floorLocation(Vector location) {
        // Rounds each coordinate to the nearest multiple of 1/16 and writes it back into the given
        // vector, which is also returned; e.g. 0.07 / 0.0625 = 1.12 rounds to 1, giving 0.0625.
        location.setX(Math.round(location.getX() / minXYZ) * minXYZ);
        location.setY(Math.round(location.getY() / minXYZ) * minXYZ);
        location.setZ(Math.round(location.getZ() / minXYZ) * minXYZ);
        return location;
    }

    public CreatedModel getCreatedModel() {
        return createdModel;
    }

    private void checkSpeed() {
        // Clicks less than 250 ms apart raise the speed by one up to 8, and a longer gap drops it
        // back to 1, so rapid clicking speeds up from 1/16 to 1/2 block per click.
        long last = System.currentTimeMillis() - getLastClick();
        if (last < 250)
            speed = (speed >= 8 ? 8 : speed + 1);
        else
            speed = 1;
    }
}
