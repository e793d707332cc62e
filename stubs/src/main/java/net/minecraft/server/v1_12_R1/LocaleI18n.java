// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: translation of keys.
package net.minecraft.server.v1_12_R1;

public class LocaleI18n {
    public static String get(String key) {
        return key;
    }
}
