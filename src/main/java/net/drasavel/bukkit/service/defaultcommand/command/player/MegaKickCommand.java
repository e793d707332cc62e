/*
 * Plays a staged effect on the named player: a title and message, blindness, a teleport to the
 * centre of their block, fire, and a world border packet, then a ring of fake armor stands wearing
 * a head, spawned one at a time through client-only packets with a sound each, and finally an
 * explosion particle. Every packet is built once on the calling thread, and its id, UUID, angle
 * and position fields are rewritten for each stand on a separate thread. Afterwards the sender is
 * answered and the command is published with the sender's name to a Redis channel.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleData;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.EntityUtils;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MyEntityType;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SkinService;
import net.drasavel.core.util.ProtocolVersion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class MegaKickCommand extends BukkitCommand {

    /**
     * Built once in the constructor and reused unchanged by every run.
     */
    private final ArrayList<Offset> offsets = new ArrayList<>();
    private final SkinService skinService;
    private final ParticleData kickParticle = new ParticleData(Particle.EXPLOSION_NORMAL, true, Integer.MAX_VALUE, 0.0, 0.0, 0.0, 0.0);

    public MegaKickCommand(SkinService skinService) {
        super("megakick", "drasavel.libs.command.megakick");
        this.skinService = skinService;
        // 18 angles (0 to 340 in steps of 20) times 7 heights (-2, -1.4, -0.8, -0.2, 0.4, 1.0,
        // 1.6) give 126 stands on a cylinder of radius 2 around the player.
        for (int i = 0; i < 360; i += 20) {
            double rad = Math.toRadians(i);
            double cos = Math.cos(rad);
            double sin = Math.sin(rad);
            for (double y = -2; y < 2; y += 0.6) {
                // Each stand's yaw is its circle angle plus 90 degrees.
                offsets.add(new Offset(cos * 2, y, sin * 2, i + 90));
            }
        }
        offsets.trimToSize();
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        if (args.length == 1) {
            return event.defaultTabComplete();
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSize(1);
        Session kick = event.getSession(args[0]);
        PlayerUtils.sendTitleKey(kick, "мега_кик_title", 0, 10000, 0);
        kick.sendTranslation("мега_кик_message");
        // One entity id is reserved per offset, so the iterator has exactly enough ids for the
        // loop below.
        Iterator<Integer> ids = EntityUtils.nextEntityId(this.offsets.size()).iterator();
        Player kickPlayer = kick.getPlayer();
        Location loc = kickPlayer.getLocation();
        // Pitch is zeroed and the position is snapped to the block centre; for example x 10.7
        // becomes 10.5 and y 64.0 becomes 64.5.
        loc.setPitch(0);
        loc.setX(loc.getBlockX() + 0.5);
        loc.setY(loc.getBlockY() + 0.5);
        loc.setZ(loc.getBlockZ() + 0.5);
        kickPlayer.teleport(loc);
        // 12000 ticks is ten minutes of blindness at amplifier 10.
        kickPlayer.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 12000, 10));
        ProtocolManager manager = ProtocolLibrary.getProtocolManager();
        PacketContainer spawn = manager.createPacket(PacketType.Play.Server.SPAWN_ENTITY_LIVING);
        Entity armorStand = MyEntityType.InvisiblyArmorStand.createNewEntity(loc).getBukkitEntity();
        // Metadata is written into the spawn packet only up to 1.12.2; the locally created armor
        // stand serves only as the source of that metadata.
        if (BukkitUtils.BUKKIT_VERSION.isBeforeOrEq(ProtocolVersion.MINECRAFT_1_12_2)) {
            spawn.getDataWatcherModifier().write(0, WrappedDataWatcher.getEntityWatcher(armorStand));
        }
        spawn.getIntegers().write(1, (int) EntityType.ARMOR_STAND.getTypeId());
        // The head shows the sender's skin, or the default skin when the console sends the
        // command; the entity id -1 is overwritten for each stand.
        PacketContainer equip = NMS.getSender().getFakeEntityEquipmentPacket(-1, EnumWrappers.ItemSlot.HEAD, (sender instanceof Player) ? ItemStackUtils.createSkinSkullByPlayer((Player) sender) : ItemStackUtils.createSkinSkullByValue(skinService.getDefaultSkin().getValue()));
        PacketContainer sound = manager.createPacket(PacketType.Play.Server.NAMED_SOUND_EFFECT);
        sound.getSoundEffects().write(0, Sound.AMBIENT_CAVE);
        sound.getSoundCategories().write(0, EnumWrappers.SoundCategory.MASTER);
        // Sound positions are sent as fixed point scaled by 8, so block x 10 is written as 80.
        sound.getIntegers().write(0, loc.getBlockX() * 8).write(1, loc.getBlockY() * 8).write(2, loc.getBlockZ() * 8);
        sound.getFloat().write(0, 1F).write(1, 1F);
        // Only the SET_SIZE action is written into the border packet here.
        PacketContainer border = manager.createPacket(PacketType.Play.Server.WORLD_BORDER);
        border.getWorldBorderActions().write(0, EnumWrappers.WorldBorderAction.SET_SIZE);
        // Fire is set here on the calling thread to last the whole sequence (each 10 ms step is a
        // fifth of a 50 ms tick) plus 20 ticks (one second).
        kickPlayer.setFireTicks(20 + offsets.size() / 5);
        // A plain thread paces the stands 10 ms apart, so 126 stands take about 1.3 seconds; after
        // start, only this thread rewrites the shared spawn and equip packets.
        new Thread(() -> {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The border packet goes out once, before the first stand.
            PlayerUtils.sendPacket(kickPlayer, border);
            offsets.forEach(offset -> {
                int id = ids.next();
                spawn.getIntegers().write(0, id);
                // Each stand gets a fresh UUID, so the client treats all of them as separate
                // entities.
                spawn.getUUIDs().write(0, UUID.randomUUID());
                // Degrees become 256 steps per turn; 90 becomes 64, and 430 (angle 340) becomes
                // 305, which the byte cast wraps to 49, one full turn lower.
                spawn.getBytes().write(0, (byte) (offset.yaw * 256.0F / 360.0F));
                spawn.getDoubles().write(0, loc.getX() + offset.x).write(1, loc.getY() + offset.y).write(2, loc.getZ() + offset.z);
                PlayerUtils.sendPacket(kickPlayer, spawn);
                equip.getIntegers().write(0, id);
                PlayerUtils.sendPacket(kickPlayer, equip);
                PlayerUtils.sendPacket(kickPlayer, sound);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
            // The burst is sent only to the kicked player, at the snapped centre.
            kickParticle.sendParticle(Collections.singletonList(kickPlayer), loc.getX(), loc.getY(), loc.getZ());
        }).start();
        event.getSender().sendMessage("key:мега_кик");
        // The console is reported as "CONSOLE", and any other sender by its session name.
        String who = event.getSender() == Bukkit.getConsoleSender() ? "CONSOLE" : event.getSession().getName();
        // The Redis publish runs on the async scheduler, so the network call is kept off the
        // command thread.
        AsyncScheduler.run(() -> Redis.getJedis().publish("bot-notify", who + ": /megakick " + args[0]));
    }

    /**
     * Position relative to the snapped centre, plus a facing angle in degrees.
     */
    private static class Offset {
        private final double x, y, z;
        private final int yaw;

        private Offset(double x, double y, double z, int yaw) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
        }
    }
}
