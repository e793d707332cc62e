// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a player's game mode.
package net.minecraft.server.v1_12_R1;

public class PlayerInteractManager {
    public PlayerInteractManager(World world) {
    }

    public EnumGamemode getGameMode() {
        return null;
    }
}
