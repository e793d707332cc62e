// Stand-in for ProtocolLib (4.x API): a namespaced key ("minecraft:brand") in a packet.
package com.comphenix.protocol.wrappers;

public class MinecraftKey {
    private final String prefix;
    private final String key;

    public MinecraftKey(String prefix, String key) {
        this.prefix = prefix;
        this.key = key;
    }

    public MinecraftKey(String key) {
        this("minecraft", key);
    }

    public String getPrefix() {
        return prefix;
    }

    public String getKey() {
        return key;
    }

    public String getFullKey() {
        return prefix + ":" + key;
    }
}
