/*
 * Hotbar compass that turns the model's selected rotation target by whole degrees per speed step,
 * with right click adding and left click subtracting. If the selection names a limb, the player's
 * look direction picks which Euler axis of that limb turns. Otherwise the stand's yaw turns, and
 * no look direction is needed. Angles are worked in degrees, snapped and wrapped by floor, then
 * written back through the model's view. The action bar shows the speed and the new angle.
 */
package net.drasavel.bukkit.service.gamesystems.model.created.main;

import net.drasavel.bukkit.service.gamesystems.model.created.CreatedModel;
import net.drasavel.bukkit.service.gamesystems.model.created.SelectedRotate;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.utils.myevents.SessionInteractMyEvent;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Message;

import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class HotItemRotate extends HotItem {

    /**
     * Rotation unit and snapping grid, in degrees.
     */
    private final double minYawPitch = 1d;
    private final CreatedModel createdModel;

    private int speed = 1;

    public HotItemRotate(HotBar hotBar, CreatedModel createdModel, int slot) {
        // The display name is translated here for the session's language before being passed to
        // the base item.
        super(hotBar, new ItemStack(MaterialUtils.getMaterial("COMPASS")),
                Message.getTranslation("main_item_model_поворот", hotBar.getSession().getLang()), slot);

        this.createdModel = createdModel;
        setDelayClick(0L);
    }

    @Override
    public void click(SessionInteractMyEvent event) {
        SelectedRotate element = createdModel.getSelectedRotate();

        if (element == null) {
            PlayerUtils.sendMessageDenyKey(event.getSession(), "вы_не_выбрали_что_поворачивать");
            return;
        }

        checkSpeed();
        double yaw = minYawPitch * speed;
        double normalyaw = yaw * (event.isRight() ? 1 : -1);

        if (element.getStandLimb() != null) {
            BlockFace face = PlayerUtils.getDirectionFace(getSession().getPlayer());
            if (face == null) {
                PlayerUtils.sendMessageDenyKey(getSession(), "нечеткое_направление_взгляда");
                return;
            }

            EulerAngle eulerAngle = element.getStand().getLimb(element.getStandLimb());
            double angle = 0;
            String key = null;

            // The first nonzero face component chooses the axis, and its sign flips the step, so
            // looking toward a negative direction turns the other way. The stored radians are
            // converted to degrees, stepped, normalised and converted back.
            if (face.getModX() != 0) {
                normalyaw *= (double) face.getModX();
                eulerAngle = eulerAngle.setX(Math.toRadians(angle = floor(Math.toDegrees(eulerAngle.getX()) + normalyaw)));
                key = "X";

            } else if (face.getModY() != 0) {
                normalyaw *= (double) face.getModY();
                eulerAngle = eulerAngle.setY(Math.toRadians(angle = floor(Math.toDegrees(eulerAngle.getY()) + normalyaw)));
                key = "Y";

            } else if (face.getModZ() != 0) {
                normalyaw *= (double) face.getModZ();
                eulerAngle = eulerAngle.setZ(Math.toRadians(angle = floor(Math.toDegrees(eulerAngle.getZ()) + normalyaw)));
                key = "Z";
            }

            // The whole Euler angle is written back, with only the chosen axis changed.
            element.getStand().setLimb(createdModel.getView(), element.getStandLimb(), eulerAngle);
            PlayerUtils.sendActionBar(getSession().getPlayer(), "§c§lSpeed: " + getSpeed() + " " + key + " Angle: " + angle);
            return;
        }

        // Yaw is stepped directly in degrees and narrowed to float for the stand.
        yaw = floor(element.getStand().getYaw() + normalyaw);
        element.getStand().setYaw(createdModel.getView(), (float) yaw);
        PlayerUtils.sendActionBar(getSession().getPlayer(), "§c§lSpeed: " + getSpeed() + " Yaw angle: " + yaw);
    }

    private void checkSpeed() {
        // Same ramp as moving: less than 250 ms between clicks adds one step up to 8; otherwise
        // the speed resets to 1.
        long last = System.currentTimeMillis() - getLastClick();
        if (last < 250)
            speed = (speed >= 8 ? 8 : speed + 1);
        else
            speed = 1;
    }

    public int getSpeed() {
        return speed;
    }

    public double floor(double yaw) {
        // Rounds to whole degrees, then wraps into [0, 360); e.g. 359.6 + 2 = 361.6 rounds to 362
        // and becomes 2, while -3 becomes 357.
        yaw = Math.round(yaw / minYawPitch) * minYawPitch;

        while (yaw >= 360d) yaw -= 360d;
        while (yaw < 0d) yaw += 360d;

        return yaw;
    }

}
