package net.drasavel.bukkit.util.skin.data;

import lombok.Data;

/**
 * A skin texture: the base64 value with its Mojang signature, under a name.
 */
@Data
public class Skin {
    private final String name;
    private final String value;
    private final String signature;
}
