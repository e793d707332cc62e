// Stand-in for ProtocolLib (4.x API): a chat component in a packet, kept as its JSON text.
package com.comphenix.protocol.wrappers;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

public class WrappedChatComponent {
    private final String json;

    private WrappedChatComponent(String json) {
        this.json = json;
    }

    public static WrappedChatComponent fromText(String text) {
        return new WrappedChatComponent(ComponentSerializer.toString(new TextComponent(text)));
    }

    public static WrappedChatComponent fromJson(String json) {
        return new WrappedChatComponent(json);
    }

    public String getJson() {
        return json;
    }
}
