// Stand-in for Minecraft 1.16.1 server internals (NMS): a listener for a container's slot changes.
package net.minecraft.server.v1_16_R1;

public interface ICrafting {
}
