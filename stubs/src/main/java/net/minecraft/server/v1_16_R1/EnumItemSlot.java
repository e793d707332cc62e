// Stand-in for Minecraft 1.16.1 server internals (NMS): an equipment slot.
package net.minecraft.server.v1_16_R1;

public enum EnumItemSlot {
    MAINHAND("mainhand"), OFFHAND("offhand"), FEET("feet"), LEGS("legs"), CHEST("chest"), HEAD("head");

    private final String name;

    EnumItemSlot(String name) {
        this.name = name;
    }

    public static EnumItemSlot fromName(String name) {
        for (EnumItemSlot slot : values()) {
            if (slot.name.equals(name)) return slot;
        }
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }
}
