// Stand-in for CraftBukkit 1.12.2, compile-only: text to chat components.
package org.bukkit.craftbukkit.v1_12_R1.util;

import net.minecraft.server.v1_12_R1.IChatBaseComponent;

public final class CraftChatMessage {
    public static IChatBaseComponent fixComponent(IChatBaseComponent component) {
        return component;
    }

    public static IChatBaseComponent[] fromString(String text) {
        return null;
    }
}
