// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: the entity types.
package net.minecraft.server.v1_12_R1;

public class EntityTypes {
    public static RegistryMaterials<MinecraftKey, Class<? extends Entity>> b;
}
