/*
 * Implements a compass item for the hotbar that turns the model's selected rotation target in
 * 1-degree steps, scaled by the same click speed as movement. If the selection names a stand limb,
 * the player's look face picks one Euler axis and its sign. That axis angle is changed in degrees,
 * rounded and wrapped into [0, 360), then stored back as radians. If no limb is named, the stand's
 * yaw is turned instead. Every change goes through the model's view and is echoed on the action
 * bar.
 */
package net.drasavel.bukkit.service.model.created.main;

import net.drasavel.bukkit.service.hotitem.HotBar;
import net.drasavel.bukkit.service.hotitem.HotItem;
import net.drasavel.bukkit.service.model.created.CreatedModel;
import net.drasavel.bukkit.service.model.created.SelectedRotate;
import net.drasavel.bukkit.service.myevents.SessionInteractMyEvent;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Message;

import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class HotItemRotate extends HotItem {
    private final double minYawPitch = 1D;
    private final CreatedModel createdModel;
    private int speed = 1;

    public HotItemRotate(HotBar hotBar, CreatedModel createdModel, int slot) {
        super(
                hotBar,
                new ItemStack(MaterialUtils.getMaterial("COMPASS")),
                Message.getTranslation("main_item_model_поворот", hotBar.getSession().getLang()),
                slot
        );
        this.createdModel = createdModel;
        this.setDelayClick(0);
    }

    @Override
    public void click(SessionInteractMyEvent event) {
        SelectedRotate element = this.createdModel.getSelectedRotate();

        if (element == null) {
            PlayerUtils.sendMessageDenyKey(event.getSession(), "вы_не_выбрали_что_поворачивать");
        } else {
            this.checkSpeed();

            double min = this.minYawPitch * this.speed;
            // A right click turns by a positive amount and any other click by a negative one. For
            // example, speed 4 on a left click gives -4.
            double vector = min * (event.isRight() ? 1 : -1);

            // A null limb means the whole stand is selected, so the yaw branch below handles it.
            if (element.getStandLimb() != null) {
                BlockFace rotate = PlayerUtils.getDirectionFace(this.getSession().getPlayer());

                if (rotate == null) {
                    PlayerUtils.sendMessageDenyKey(this.getSession(), "нечеткое_направление_взгляда");
                } else {
                    EulerAngle standLimb = element.getStand().getLimb(element.getStandLimb());

                    double current = 0D;
                    String coord = null;

                    // Only the first non-zero face component is used, and its sign multiplies the
                    // step. So a face with modY -1 turns the Y angle the opposite way from modY 1.
                    if (rotate.getModX() != 0) {
                        vector *= rotate.getModX();
                        // For example, an X angle of 0.5 rad is 28.65°. Adding 2 gives 30.65,
                        // which rounds to 31, and 31° is stored back in radians. Current keeps 31
                        // for the action bar message.
                        standLimb = standLimb.setX(Math.toRadians(current = this.floor(Math.toDegrees(standLimb.getX()) + vector)));
                        coord = "X";
                    } else if (rotate.getModY() != 0) {
                        vector *= rotate.getModY();
                        standLimb = standLimb.setY(Math.toRadians(current = this.floor(Math.toDegrees(standLimb.getY()) + vector)));
                        coord = "Y";
                    } else if (rotate.getModZ() != 0) {
                        vector *= rotate.getModZ();
                        standLimb = standLimb.setZ(Math.toRadians(current = this.floor(Math.toDegrees(standLimb.getZ()) + vector)));
                        coord = "Z";
                    }

                    element.getStand().setLimb(this.createdModel.getView(), element.getStandLimb(), standLimb);
                    PlayerUtils.sendActionBar(this.getSession().getPlayer(), "§c§lSpeed: " + this.getSpeed() + " " + coord + " Angle: " + current);
                }

            } else {
                // Yaw is already in degrees, so it is only rounded and wrapped. For example, 359 +
                // 3 = 362 becomes 2.
                double yaw = this.floor(element.getStand().getYaw() + vector);

                element.getStand().setYaw(this.createdModel.getView(), (float) yaw);
                PlayerUtils.sendActionBar(this.getSession().getPlayer(), "§c§lSpeed: " + this.getSpeed() + " Yaw angle: " + yaw);
            }
        }
    }

    // Rapid clicks raise the speed up to 8, a pause resets it
    private void checkSpeed() {
        if (System.currentTimeMillis() - this.getLastClick() < 250L) {
            this.speed = this.speed >= 8 ? 8 : this.speed + 1;
        } else {
            this.speed = 1;
        }
    }

    public int getSpeed() {
        return this.speed;
    }

    // Rounds to a multiple of minYawPitch and wraps into [0, 360)
    public double floor(double value) {
        // With minYawPitch at 1, this rounds to the nearest whole degree, so 30.5 becomes 31.
        value = Math.round(value / this.minYawPitch) * this.minYawPitch;

        // Loops are used instead of a single subtraction, so values several turns outside the
        // range, such as 725 or -400, still land in [0, 360).
        while (value >= 360) {
            value -= 360D;
        }

        while (value < 0) {
            value += 360D;
        }

        return value;
    }
}
