package net.drasavel.core.api;

import lombok.Value;

/**
 * A skin: its name (the account it came from) and the signed base64 "textures" property.
 */
@Value
public class Skin {
    String name;
    String value;
    String signature;
}
