// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that sets the passengers of an entity.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutMount implements Packet {
    public int a;
    public int[] b;

    public PacketPlayOutMount(Entity vehicle) {
        this.a = vehicle.getId();
        this.b = vehicle.passengers.stream().mapToInt(Entity::getId).toArray();
    }
}
