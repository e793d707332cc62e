// Stand-in for Minecraft 1.16.1 server internals (NMS): a player-shaped entity: profile, inventory, abilities and containers.
package net.minecraft.server.v1_16_R1;

import com.mojang.authlib.GameProfile;

public abstract class EntityHuman extends EntityLiving {
    /** Which parts of the skin are shown. */
    protected static final DataWatcherObject<Byte> bp = new DataWatcherObject<>(16);

    private final GameProfile profile;
    public PlayerInventory inventory = new PlayerInventory(this);
    public PlayerAbilities abilities = new PlayerAbilities();
    public final Container defaultContainer;
    public Container activeContainer;

    public EntityHuman(World world, GameProfile profile) {
        super(EntityTypes.PLAYER, world);
        this.profile = profile;
        datawatcher.register(bp, (byte) 0);
        this.defaultContainer = new ContainerPlayer(this);
        this.activeContainer = defaultContainer;
    }

    public GameProfile getProfile() {
        return profile;
    }

    @Override
    public String getName() {
        return profile.getName();
    }
}
