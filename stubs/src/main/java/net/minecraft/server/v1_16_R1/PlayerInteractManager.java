// Stand-in for Minecraft 1.16.1 server internals (NMS): a player's game mode.
package net.minecraft.server.v1_16_R1;

public class PlayerInteractManager {
    public final WorldServer world;
    public EntityPlayer player;
    private EnumGamemode gamemode = EnumGamemode.SURVIVAL;

    public PlayerInteractManager(WorldServer world) {
        this.world = world;
    }

    public EnumGamemode getGameMode() {
        return gamemode;
    }

    public void setGameMode(EnumGamemode gamemode) {
        this.gamemode = gamemode;
    }
}
