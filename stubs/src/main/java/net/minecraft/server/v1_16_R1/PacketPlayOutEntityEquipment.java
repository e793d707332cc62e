// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that shows an entity's equipment.
package net.minecraft.server.v1_16_R1;

import com.mojang.datafixers.util.Pair;

import java.util.List;

public class PacketPlayOutEntityEquipment implements Packet {
    public final int a;
    public final List<Pair<EnumItemSlot, ItemStack>> b;

    public PacketPlayOutEntityEquipment(int entityId, List<Pair<EnumItemSlot, ItemStack>> equipment) {
        this.a = entityId;
        this.b = equipment;
    }
}
