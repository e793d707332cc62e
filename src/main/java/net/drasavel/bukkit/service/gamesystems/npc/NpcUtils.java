/*
 * Static helpers for NPCs: turning a DefaultNPC toward its nearest viewer, and saving, loading and
 * deleting configurable NPC entries under npcs.<name> in the npc config. updateLook is driven by
 * NPCService's repeating timer and calls toLook. toLook computes yaw and pitch, stores them on the
 * NPC location, and sends look and head-rotation packets to the NPC's viewers. serialize and
 * deserialize use the same keys (loc, type, display-name, click-command, holo-text, look, skin),
 * so what one writes the other reads back.
 */
package net.drasavel.bukkit.service.gamesystems.npc;

import java.util.Collection;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.AsyncScheduler;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class NpcUtils {

    private static void toLook(Player player, DefaultNPC defaultNPC) {
        Location location = defaultNPC.getLocation();
        Location loc = player.getLocation();
        double playerLocX = loc.getX();
        double playerLocY = loc.getY();
        double playerLocZ = loc.getZ();
        double dx = playerLocX - location.getX();
        double dy = playerLocY - location.getY();
        double dz = playerLocZ - location.getZ();
        float yaw = 0.0F;
        // Pitch is the negated arctangent of the rise over this horizontal distance, so a player
        // above the NPC gives an upward, negative pitch. For example, dy = 1 and dxz = 1 give -45
        // degrees.
        double dxz = Math.sqrt(Math.pow(dx, 2.0D) + Math.pow(dz, 2.0D));
        float pitch = (float) (-Math.atan(dy / dxz));
        pitch = pitch * 180.0F / (float) Math.PI;
        // Yaw is built in radians from the sign of dx, then negated and converted to degrees. dx =
        // 1, dz = 0 gives π/2 and so -90. dx = 0, dz = -1 gives π and so -180. dx = 0 with dz >= 0
        // stays at 0.
        if (dx != 0.0D) {
            if (dx < 0.0D) {
                yaw = ((float) Math.PI * 3.0F / 2.0F);
            } else {
                yaw = ((float) Math.PI / 2.0F);
            }

            yaw -= (float) Math.atan(dz / dx);
        } else if (dz < 0.0D) {
            yaw = (float) Math.PI;
        }

        yaw = -yaw * 180.0F / (float) Math.PI;
        location.setPitch(pitch);
        location.setYaw(yaw);

        // The new angles are written to the entity first, then the look and head-rotation packets
        // go to the NPC's viewers.
        NMS.getManager().setLocation(defaultNPC.getEntity(), location);

        NMS.getSender().sendLookEntity(defaultNPC.getView(), defaultNPC.getEntity());
        NMS.getSender().sendHeadRotationEntity(defaultNPC.getView(), defaultNPC.getEntity());
    }

    public static void updateLook(DefaultNPC defaultNPC, double lookMin) {
        boolean looking = defaultNPC.isLooking();
        Location location = defaultNPC.getLocation();
        Collection<Player> view = defaultNPC.getView();

        // Does nothing for NPCs with looking off or with no viewers.
        if (looking && !view.isEmpty()) {
            double x = location.getX();
            double y = location.getY();
            double z = location.getZ();
            // Compares squared distances, so no square roots are needed. min shrinks as closer
            // players are found, so the nearest viewer strictly inside lookMin wins. With lookMin
            // 3, min starts at 9, and a player at distance 2 (4) beats one at 2.5 (6.25).
            double min = lookMin * lookMin;

            Player lookPlayer = null;

            for (Player player : view) {
                Location l = player.getLocation();

                double vecX = x - l.getX();
                double vecY = y - l.getY();
                double vecZ = z - l.getZ();

                double dis = vecX * vecX + vecY * vecY + vecZ * vecZ;
                if (dis < min) {
                    lookPlayer = player;
                    min = dis;
                }
            }

            // With no viewer in range, the NPC keeps its current rotation.
            if (lookPlayer != null)
                toLook(lookPlayer, defaultNPC);
        }
    }

    public static void serialize(ConfigurableNPC configurableNPC, BukkitConfig config) {
        // Every field goes under npcs.<name>., and the file is saved once at the end.
        String path = String.format("npcs.%s.", configurableNPC.getName());

        config.set(path + "loc", configurableNPC.getLocation());
        config.set(path + "type", configurableNPC.getEntityType().name());
        config.set(path + "display-name", configurableNPC.getDisplayName());
        config.set(path + "click-command", configurableNPC.getClickCommand());
        config.set(path + "holo-text", configurableNPC.getHoloText());
        config.set(path + "look", configurableNPC.isLooking());

        // The skin is stored by name only, and only for PLAYER NPCs that have a skin. deserialize
        // fetches it again from that name.
        if (configurableNPC.getEntityType().equals(EntityType.PLAYER) && configurableNPC.getSkin() != null)
            config.set(path + "skin", configurableNPC.getSkin().getName());

        config.save();
    }

    @Nullable
    public static ConfigurableNPC deserialize(String name, BukkitConfig config) {
        String path = String.format("npcs.%s", name);

        // An entry with no keys is cleared from the config and returns null, which
        // afterConfigReload skips.
        if (config.getKeys(path).isEmpty()) {
            config.setAndSave(path, null);
            return null;
        }

        Location location = config.getLocation(path + ".loc");
        // An unknown type name makes valueOf throw, and afterConfigReload catches and logs that.
        EntityType entityType = EntityType.valueOf(config.getString(path + ".type"));
        String displayName = config.getStringColor(path + ".display-name");
        String clickCommand = config.getString(path + ".click-command");
        // Hologram text falls back to an empty string when it is absent.
        String hologramText = config.getOrSet(path + ".holo-text", "");
        boolean look = config.getBoolean(path + ".look");
        String skinName = config.getString(path + ".skin");

        ConfigurableNPC result = new ConfigurableNPC(
                location,
                entityType,
                name,
                displayName,
                hologramText,
                clickCommand,
                look
        );

        if (entityType.equals(EntityType.PLAYER) && skinName != null) {
            // The skin is fetched through NPCService.getInstance(), which is already set because
            // afterConfigReload assigns it before loading entries. The NPC is returned before the
            // skin arrives.
            AsyncScheduler.run(() -> {
                result.setSkin(NPCService.getInstance().getSkinService().getSkin(skinName));
            });
        }

        return result;
    }

    public static void removeFromConfig(ConfigurableNPC npc, BukkitConfig config) {
        // A null NPC is ignored. Otherwise the whole npcs.<name> section is cleared and saved.
        if (npc != null)
            config.setAndSave("npcs." + npc.getName(), null);
    }
}
