// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a player's abilities.
package net.minecraft.server.v1_12_R1;

public class PlayerAbilities {
    public boolean isInvulnerable;
    public boolean isFlying;
    public boolean canFly;
    public boolean canInstantlyBuild;
    public boolean mayBuild;
    public float flySpeed;
    public float walkSpeed;
}
