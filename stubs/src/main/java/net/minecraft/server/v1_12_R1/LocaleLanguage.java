// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: the language table.
package net.minecraft.server.v1_12_R1;

import java.util.Map;

public class LocaleLanguage {
    private static LocaleLanguage c;
    private Map<String, String> d;
}
