/*
 * Player-shaped NPC that runs /level when clicked. Three invisible armor stands stacked above it
 * show a title, the viewer's level and a progress bar. The stands are sent and destroyed together
 * with the NPC for each session. updateStand renames the shared stands and sends their metadata
 * only to one player, so each viewer sees their own values.
 */
package net.drasavel.bukkit.service.player.experience;

import java.util.HashMap;
import java.util.Map;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.npc.ConfigurableNPC;
import net.drasavel.bukkit.service.marketing.delivery.DeliveryMelody;
import net.drasavel.bukkit.util.MyEntityType;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.Message;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class LevelManNPC extends ConfigurableNPC {
    /**
     * Read once when this class initializes, so ExperienceService.onEnable must already have set
     * the instance; loadNPC guarantees that order.
     */
    private static final ExperienceService moduleExperience = ExperienceService.getInstance();
    private final ArmorStand name,
                            level,
                            progress;
    private Map<Session, DeliveryMelody> animationsListeners = new HashMap<>();

    public LevelManNPC(Location loc) {
        super(loc, EntityType.PLAYER, "level_man", "lang:click_me", "", "/level", true);
        // Offsets 0.6, 0.35 and 0.1 above the NPC location put the title on top, the level below
        // it and progress lowest.
        name = (ArmorStand) MyEntityType.InvisiblyArmorStand.createNewEntity(loc.clone().add(0 , 0.6, 0)).getBukkitEntity();
        name.setCustomNameVisible(true);
        name.setCustomName("lang:npc.level");

        level = (ArmorStand) MyEntityType.InvisiblyArmorStand.createNewEntity(loc.clone().add(0 , 0.35, 0)).getBukkitEntity();
        level.setCustomNameVisible(true);

        progress = (ArmorStand) MyEntityType.InvisiblyArmorStand.createNewEntity(loc.clone().add(0, 0.1, 0)).getBukkitEntity();
        progress.setCustomNameVisible(true);

    }

    @Override
    public void spawn(Session session) {
        super.spawn(session);
        NMS.getSender().sendSpawnEntity(session.getPlayer(), name);
        NMS.getSender().sendSpawnEntity(session.getPlayer(), level);
        NMS.getSender().sendSpawnEntity(session.getPlayer(), progress);
    }

    @Override
    public void remove(Session session) {
        super.remove(session);
        NMS.getSender().sendDestroyEntity(session.getPlayer(), name);
        NMS.getSender().sendDestroyEntity(session.getPlayer(), level);
        NMS.getSender().sendDestroyEntity(session.getPlayer(), progress);
    }

    /**
     * Both the level and progress stands are shared by all viewers. Each name is set and its
     * metadata sent right away, so every player receives their own values even though the stand
     * keeps only the last one. The bar comes from the player's vanilla XP bar fraction (getExp),
     * not from ExperiencePlayer; 0.35 gives four green cells. Requires a session with an online
     * player.
     */
    public void updateStand(ExperiencePlayer experiencePlayer) {
        level.setCustomName(Message.getTranslation(
                "experience.level",
                experiencePlayer.getSession().getLang(),
                "{level}", String.valueOf(experiencePlayer.getLevel())
        ));
        NMS.getSender().sendMetadataEntity(experiencePlayer.getSession().getPlayer(), level);

        progress.setCustomName(Message.getTranslation(
                "experience.progress",
                experiencePlayer.getSession().getLang(),
                "{progress}", String.valueOf(moduleExperience.getPercentLine(experiencePlayer.getSession().getPlayer().getExp()))
        ));
        NMS.getSender().sendMetadataEntity(experiencePlayer.getSession().getPlayer(), progress);
    }

}
