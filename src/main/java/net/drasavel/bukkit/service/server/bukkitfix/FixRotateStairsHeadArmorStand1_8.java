/*
 * Rewrites outgoing armor stand packets for clients whose session version is below 107, so that
 * stairs worn on the head show turned by 90 degrees. A spawn packet for an armor stand creates a
 * per-player Data record keyed by entity id and kept in Session metadata. Equipment packets tell
 * the record whether the head slot holds stairs. While stairs are worn, metadata packets get the
 * head entry's Y raised by 90, and destroy packets drop the records. When the stairs state flips,
 * the record schedules a resend of its last stored metadata.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.mojang.datafixers.util.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.VersionDependent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.ProtocolLibUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.util.ProtocolVersion;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

@VersionDependent
public class FixRotateStairsHeadArmorStand1_8 extends PacketAdapter {
    /**
     * Index of the head-pose entry in the data watcher list. It is 12 on servers before 1.16 and
     * 15 otherwise, and it is computed once when the class loads.
     */
    private static final int headIndex = detectHeadIndex();

    @VersionDependent
    private static int detectHeadIndex() {

        if (BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_16)) {
            return 12;
        }
        return 15;
    }

    public FixRotateStairsHeadArmorStand1_8() {
        super(LibsPlugin.getInstance(), new PacketType[]{
                PacketType.Play.Server.SPAWN_ENTITY_LIVING,
                PacketType.Play.Server.ENTITY_METADATA,
                PacketType.Play.Server.ENTITY_EQUIPMENT,
                PacketType.Play.Server.ENTITY_DESTROY});
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        final PacketContainer packet = event.getPacket();
        final Player player = event.getPlayer();
        if (player == null) return;
        Session session = Session.getSession(player);
        if (session == null) return;
        // Clients at version 107 or above pass through unchanged, since every branch below sits
        // inside this check.
        if (session.getVersion() < 107) {
            if (packet.getType().equals(PacketType.Play.Server.SPAWN_ENTITY_LIVING)) {
                StructureModifier<Integer> mods = packet.getIntegers();
                // Integer field 1 of the spawn packet is read as the entity type id, and field 0
                // as the entity id.
                if (checkTypeArmorStand(mods.read(1))) {
                    // From 1.16 on, the record starts with an empty immutable list. The list from
                    // the first metadata packet replaces it through apply.
                    List<Object> list = Collections.emptyList();
                    if (BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_16)) {
                        Object dataWatcher = NMS.getDataWatcher().getBySpawnEntityLivingPacket(packet.getHandle());
                        list = NMS.getDataWatcher().getItems(dataWatcher);
                    }
                    Integer entityId = mods.read(0);
                    getData(session).put(entityId, new FixRotateStairsHeadArmorStand1_8.Data(entityId, list));
                }

            } else if (packet.getType().equals(PacketType.Play.Server.ENTITY_METADATA)) {
                StructureModifier<Integer> mods = packet.getIntegers();
                // Metadata for entity ids with no record passes through unchanged.
                Data data = getData(session).get(mods.read(0));
                if (data != null) {
                    List<Object> list = NMS.getDataWatcher().getBySpawnMetadataPacket(packet.getHandle());
                    if (list != null) {
                        // The packet is written back only when apply shifted the head entry, which
                        // needs the stairs flag to be set.
                        if (data.apply(list)) {
                            NMS.getDataWatcher().setItemsMetadataPacket(packet.getHandle(), list);
                        }
                    }
                }

            } else if (packet.getType().equals(PacketType.Play.Server.ENTITY_EQUIPMENT)) {
                StructureModifier<Object> mods = packet.getModifier();
                StructureModifier<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> modifier = mods.withType(List.class, ProtocolLibUtils.getEquipmentConverter());
                List<Pair<EnumWrappers.ItemSlot, ItemStack>> data = modifier.read(0);
                // Only the first HEAD entry is used. A packet without a HEAD slot leaves the
                // stairs state as it was.
                for (Pair<EnumWrappers.ItemSlot, ItemStack> item : data) {
                    if (item.getFirst().equals(EnumWrappers.ItemSlot.HEAD)) {
                        StructureModifier<Integer> intMods = packet.getIntegers();
                        Data prop = getData(session).get(intMods.read(0));
                        if (prop != null) {
                            prop.checkFixRotate(item.getSecond(), player);
                        }
                        break;
                    }
                }
            } else if (packet.getType().equals(PacketType.Play.Server.ENTITY_DESTROY)) {
                // Each destroyed id loses its record, so the per-session map does not keep entries
                // for entities the client no longer has.
                for (int id : packet.getIntegerArrays().read(0)) {
                    getData(session).remove(id);
                }
            }
        }
    }

    public Map<Integer, Data> getData(Session session) {
        return session.getMetadata("FixRotateStairsHeadArmorStand1_8", () -> new HashMap<>(0));
    }

    private boolean checkTypeArmorStand(Integer typeId) {
        // The raw id is resolved to an EntityType and compared with ARMOR_STAND. Objects.equals
        // makes an unresolved (null) type count as false.
        return Objects.equals(EntityType.ARMOR_STAND, NMS.getManager().getEntityTypeById(typeId));
    }

    private static class Data {
        private final Integer entityId;
        /**
         * update starts true. checkFixRotate clears it and apply sets it again, so a metadata
         * packet that goes out before the scheduled resend cancels that resend.
         */
        private boolean update, stairs = false;
        private List<Object> dataWatcher;
        private Vector head;

        public Data(Integer entityId, List<Object> dataWatcher) {
            this.entityId = entityId;
            this.dataWatcher = dataWatcher;
            this.update = true;
        }

        /**
         * Keeps the packet's list as the new baseline and clears head. When stairs are on, it
         * saves the original head vector and writes Y plus 90. For example, a pose of (0, 10, 0)
         * is sent as (0, 100, 0), and (0, 10, 0) is kept in head.
         */
        public boolean apply(List<Object> dataWatcher) {
            this.dataWatcher = dataWatcher;
            this.update = true;
            this.head = null;
            if (this.stairs) {
                for (Object d : dataWatcher) {
                    if (NMS.getDataWatcher().getIndex(d) == headIndex) {
                        Vector value = NMS.getDataWatcher().getVectorValue(d);
                        this.head = value;
                        value = new Vector(value.getX(), value.getY() + 90, value.getZ());
                        NMS.getDataWatcher().setVectorValue(d, value);
                        return true;
                    }
                }
            }
            return false;
        }

        public void checkFixRotate(ItemStack itemStack, Player player) {
            // Null or air counts as not stairs. Nothing is sent unless the state changes, so
            // repeated equipment packets with the same item cause no resend.
            boolean b = !ItemStackUtils.isNullOrAir(itemStack) && MaterialUtils.isStairs(itemStack.getType());
            if (b != (this.stairs)) {
                this.stairs = b;
                this.update = false;
                sendUpdate(player);
            }
        }

        private void sendUpdate(Player player) {
            // Runs later through the scheduler. If a metadata packet went through apply first,
            // update is true again and the resend is skipped.
            Scheduler.run(() -> {
                if (!isUpdate()) {
                    // When a shifted original is saved, it is written back into the stored list
                    // before the resend, which undoes the 90-degree turn.
                    if (head != null) {
                        for (Object d : dataWatcher) {
                            if (NMS.getDataWatcher().getIndex(d) == headIndex) {
                                NMS.getDataWatcher().setVectorValue(d, head);
                            }
                        }
                        head = null;
                    }
                    NMS.getSender().sendPacketSync(player, NMS.getDataWatcher().createMetadataPacket(entityId, dataWatcher));
                }
            });
        }

        public boolean isUpdate() {
            return update;
        }
    }
}
