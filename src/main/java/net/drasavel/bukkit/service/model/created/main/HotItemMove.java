/*
 * Implements a stick item for the hotbar that shifts the selected stands of a created model along
 * the axis the player faces. A right click adds the face's direction and any other click subtracts
 * it. The step is 1/16 times a speed that checkSpeed raises or resets on each click. Every new
 * offset is snapped to the 1/16 grid and then applied through the model's view. With one stand
 * selected, the action bar shows the changed coordinate; with several, it shows only the speed.
 */
package net.drasavel.bukkit.service.model.created.main;

import java.util.Collection;

import net.drasavel.bukkit.service.hotitem.HotBar;
import net.drasavel.bukkit.service.hotitem.HotItem;
import net.drasavel.bukkit.service.model.Stand;
import net.drasavel.bukkit.service.model.created.CreatedModel;
import net.drasavel.bukkit.service.myevents.SessionInteractMyEvent;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;

import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class HotItemMove extends HotItem {
    private final double minXYZ = 1 / 16D;
    private final CreatedModel createdModel;
    private int speed = 1;

    public HotItemMove(HotBar hotBar, CreatedModel createdModel, int slot) {
        super(hotBar, new ItemStack(MaterialUtils.getMaterial("STICK")), "main_item_model_перемещение", slot);
        this.setTranslate(true);
        this.setDelayClick(0);
        this.createdModel = createdModel;
    }

    @Override
    public void click(SessionInteractMyEvent event) {
        Collection<Stand> selectMove = this.createdModel.getSelectMove();

        if (selectMove.isEmpty()) {
            PlayerUtils.sendMessageDenyKey(event.getSession(), "вы_не_выбрали_элемент");
        } else {
            BlockFace face = PlayerUtils.getDirectionFace(this.getSession().getPlayer());
            if (face == null) {
                PlayerUtils.sendMessageDenyKey(this.createdModel.getSession(), "нечеткое_направление_взгляда");
                return;
            }

            this.checkSpeed();

            // The step grows with speed, so speed 3 gives 3 × 0.0625 = 0.1875.
            double min = this.minXYZ * this.speed;
            int invert = event.isRight() ? 1 : -1;

            // Each component is the face's unit offset times the signed step. For example, a face
            // with modY 1 at speed 2 on a left click gives (0, -0.125, 0).
            Vector vector = new Vector(face.getModX() * min * invert, face.getModY() * min * invert, face.getModZ() * min * invert);

            if (selectMove.size() == 1) {
                Stand stand = selectMove.iterator().next();

                // The offset is snapped after the move is added, so floating-point sums cannot
                // drift off the 1/16 grid over many clicks.
                Vector offset = this.floorLocation(stand.getOffset().add(vector));
                stand.setOffset(this.createdModel.getModel().getView(), offset);

                StringBuilder text = new StringBuilder();
                text.append("§c§lSpeed: ").append(this.speed).append("; ");
                // X and Y are exclusive in the report, while Z is checked on its own, so a face
                // with both an X and a Z component prints both.
                if (vector.getX() != 0) {
                    text.append("X: ").append(offset.getX());
                } else if (vector.getY() != 0) {
                    text.append("Y: ").append(offset.getY());
                }
                if (vector.getZ() != 0) {
                    text.append("Z: ").append(offset.getZ());
                }
                PlayerUtils.sendActionBar(this.getSession().getPlayer(), text.toString());
            } else {
                // Every selected stand gets the same shift, and each result is snapped to the grid
                // separately.
                selectMove.forEach(element -> element.setOffset(this.createdModel.getModel().getView(), this.floorLocation(element.getOffset().add(vector))));
                PlayerUtils.sendActionBar(this.getSession().getPlayer(), "§c§lSpeed: " + this.speed);
            }
        }
    }

    // Snaps each coordinate to the nearest multiple of minXYZ
    public Vector floorLocation(Vector location) {
        // Math.round picks the nearest grid step. For example, 0.07 / 0.0625 = 1.12 rounds to 1,
        // giving 0.0625. The passed vector is changed in place and returned.
        location.setX(Math.round(location.getX() / this.minXYZ) * this.minXYZ);
        location.setY(Math.round(location.getY() / this.minXYZ) * this.minXYZ);
        location.setZ(Math.round(location.getZ() / this.minXYZ) * this.minXYZ);
        return location;
    }

    public CreatedModel getCreatedModel() {
        return this.createdModel;
    }

    // Rapid clicks raise the speed up to 8, a pause resets it
    private void checkSpeed() {
        // Eight clicks, each less than 250 ms after the last, take the speed from 1 up to the cap
        // of 8. Any slower click drops it straight back to 1.
        if (System.currentTimeMillis() - this.getLastClick() < 250L) {
            this.speed = this.speed >= 8 ? 8 : this.speed + 1;
        } else {
            this.speed = 1;
        }
    }
}
