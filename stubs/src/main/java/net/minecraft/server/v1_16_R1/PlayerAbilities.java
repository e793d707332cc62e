// Stand-in for Minecraft 1.16.1 server internals (NMS): a player's abilities (flying, building, speeds).
package net.minecraft.server.v1_16_R1;

public class PlayerAbilities {
    public boolean isInvulnerable;
    public boolean isFlying;
    public boolean canFly;
    public boolean canInstantlyBuild;
    public boolean mayBuild = true;
    public float flySpeed = 0.05F;
    public float walkSpeed = 0.1F;
}
