// Stand-in for CraftBukkit 1.16.1: conversions between text and the server's chat components.
package org.bukkit.craftbukkit.v1_16_R1.util;

import net.minecraft.server.v1_16_R1.ChatComponentText;
import net.minecraft.server.v1_16_R1.IChatBaseComponent;

public final class CraftChatMessage {
    private CraftChatMessage() {
    }

    /** Makes plain links clickable; the stand-in shows text only, so the component stays as it is. */
    public static IChatBaseComponent fixComponent(IChatBaseComponent component) {
        return component;
    }

    /** The text as a component, null for null or empty text. Colour codes stay in the text. */
    public static IChatBaseComponent fromStringOrNull(String text) {
        return text == null || text.isEmpty() ? null : new ChatComponentText(text);
    }
}
