/*
 * Maps each custom entity kind to the version-specific NMS class that implements it and to a
 * factory that builds one at a Location. Each constant's constructor scans its RegisterEntry list
 * for the entry whose version equals BukkitUtils.BUKKIT_VERSION_NAME. It keeps that entry's
 * factory and registers the class with NMS.getManager() under the given Bukkit EntityType. Because
 * this runs while the enum initializes, a server version with no entry makes the whole enum fail
 * to load before any createNewEntity call.
 */
package net.drasavel.bukkit.util;

import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

import net.drasavel.bukkit.api.UnsupportedVersionException;
import net.drasavel.bukkit.api.VersionDependent;
import net.drasavel.bukkit.util.nmsentity.v1_12_R1.v1_12_R1_EntityShellableProjectile;
import net.drasavel.bukkit.util.nmsentity.v1_12_R1.v1_12_R1_ItemNotStack;
import net.drasavel.bukkit.util.nmsentity.v1_12_R1.v1_12_R1_NPCChairsEntityArrow;
import net.drasavel.bukkit.util.nmsentity.v1_12_R1.v1_12_R1_NPCInvisiblyArmorStand;
import net.drasavel.bukkit.util.nmsentity.v1_16_R1.v1_16_R1_EntityShellableProjectile;
import net.drasavel.bukkit.util.nmsentity.v1_16_R1.v1_16_R1_ItemNotStack;
import net.drasavel.bukkit.util.nmsentity.v1_16_R1.v1_16_R1_NPCChairsEntityArrow;
import net.drasavel.bukkit.util.nmsentity.v1_16_R1.v1_16_R1_NPCInvisiblyArmorStand;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

@VersionDependent
public enum MyEntityType {
    /**
     * Each constant lists one RegisterEntry per supported version, so supporting a version means
     * adding an entry here and a matching branch in NMS, which NMS.getManager() needs.
     */
    InvisiblyArmorStand(EntityType.ARMOR_STAND,
            new RegisterEntry(
                    "v1_12_R1",
                    () -> v1_12_R1_NPCInvisiblyArmorStand.class,
                    () -> v1_12_R1_NPCInvisiblyArmorStand::new
            ),
            new RegisterEntry(
                    "v1_16_R1",
                    () -> v1_16_R1_NPCInvisiblyArmorStand.class,
                    () -> v1_16_R1_NPCInvisiblyArmorStand::new
            )
    ),

    NPCBenchArrow(EntityType.ARROW,
            new RegisterEntry(
                    "v1_12_R1",
                    () -> v1_12_R1_NPCChairsEntityArrow.class,
                    () -> v1_12_R1_NPCChairsEntityArrow::new
            ),
            new RegisterEntry(
                    "v1_16_R1",
                    () -> v1_16_R1_NPCChairsEntityArrow.class,
                    () -> v1_16_R1_NPCChairsEntityArrow::new
            )
    ),

    NPCItemNotStack(EntityType.DROPPED_ITEM,
            new RegisterEntry(
                    "v1_12_R1",
                    () -> v1_12_R1_ItemNotStack.class,
                    () -> v1_12_R1_ItemNotStack::new
            ),
            new RegisterEntry(
                    "v1_16_R1",
                    () -> v1_16_R1_ItemNotStack.class,
                    () -> v1_16_R1_ItemNotStack::new
            )
    ),

    EntityShellableProjectile(EntityType.DROPPED_ITEM,
            new RegisterEntry(
                    "v1_12_R1",
                    () -> v1_12_R1_EntityShellableProjectile.class,
                    () -> v1_12_R1_EntityShellableProjectile::new),
            new RegisterEntry(
                    "v1_16_R1",
                    () -> v1_16_R1_EntityShellableProjectile.class,
                    () -> v1_16_R1_EntityShellableProjectile::new
            )
    ),
    ;

    /**
     * Set only by the constructor from the matching entry; if no entry matches the constructor
     * throws, so an initialized constant always holds a factory.
     */
    private Function<Location, NMSEntity> createEntity;

    MyEntityType(EntityType type, RegisterEntry... registerEntities) {
        for (RegisterEntry registerEntry : registerEntities) {
            // The first entry whose version matches wins and break ends the scan, so a later entry
            // with the same version is ignored.
            if (registerEntry.getVersion().equals(BukkitUtils.BUKKIT_VERSION_NAME)) {
                this.createEntity = registerEntry.getCreateEntity().get();
                // Only the matching entry's suppliers are invoked, so the other versions' class
                // literals and constructor references are never evaluated on this server.
                NMS.getManager().registerEntity(registerEntry.getClazz().get(), type);
                break;
            }
        }
        if (this.createEntity == null) {
            // For example, on a server reporting v1_17_R1 the message lists "v1_12_R1, v1_16_R1";
            // because this is an enum constructor, the error surfaces when the enum class is first
            // initialized.
            throw new UnsupportedVersionException("entity " + this.name() + " support only: " + Stream.of(registerEntities).map(RegisterEntry::getVersion).collect(Collectors.joining(", ")));
        }
    }

    /**
     * Builds a fresh entity on each call through the stored version-specific constructor
     * reference.
     */
    public NMSEntity createNewEntity(Location location) {
        return this.createEntity.apply(location);
    }

    @Data
    private static class RegisterEntry {
        private String version;
        /**
         * Suppliers hold back the class literal and the constructor reference until the enum
         * constructor has picked a version.
         */
        private Supplier<Class<? extends NMSEntity>> clazz;
        private Supplier<Function<Location, NMSEntity>> createEntity;

        public RegisterEntry(String version, Supplier<Class<? extends NMSEntity>> clazz, Supplier<Function<Location, NMSEntity>> createEntity) {
            this.createEntity = createEntity;
            this.version = version;
            this.clazz = clazz;
        }
    }

}
