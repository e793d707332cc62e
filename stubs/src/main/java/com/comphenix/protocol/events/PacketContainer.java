// Stand-in for ProtocolLib (4.x API): PacketContainer, a packet's type and its fields as lists of values per field type.
package com.comphenix.protocol.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.MinecraftKey;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedStatistic;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class PacketContainer {
    private final PacketType type;
    private final Object handle;
    /**
     * Holds values per kind name in lists that start empty for each packet. ProtocolLib instead
     * reads and writes the reflected fields of the real packet object.
     */
    private final Map<String, List<Object>> fields = new HashMap<>();

    public PacketContainer(PacketType type) {
        // The handle stays null here; ProtocolLib creates a new server packet object for the type.
        this(type, null);
    }

    public PacketContainer(PacketType type, Object handle) {
        this.type = type;
        this.handle = handle;
    }

    public PacketType getType() {
        return type;
    }

    public Object getHandle() {
        return handle;
    }

    private <T> StructureModifier<T> field(String kind) {
        return new StructureModifier<>(fields.computeIfAbsent(kind, k -> new ArrayList<>()));
    }

    public StructureModifier<Object> getModifier() {
        return field("Object");
    }

    public <T> StructureModifier<T> getSpecificModifier(Class<T> type) {
        return field(type.getName());
    }

    public StructureModifier<Byte> getBytes() {
        return field("byte");
    }

    public StructureModifier<Boolean> getBooleans() {
        return field("boolean");
    }

    public StructureModifier<Integer> getIntegers() {
        return field("int");
    }

    public StructureModifier<Float> getFloat() {
        return field("float");
    }

    public StructureModifier<Double> getDoubles() {
        return field("double");
    }

    public StructureModifier<String> getStrings() {
        return field("String");
    }

    public StructureModifier<UUID> getUUIDs() {
        return field("UUID");
    }

    public StructureModifier<byte[]> getByteArrays() {
        return field("byte[]");
    }

    public StructureModifier<int[]> getIntegerArrays() {
        return field("int[]");
    }

    public StructureModifier<WrappedChatComponent> getChatComponents() {
        return field("WrappedChatComponent");
    }

    public StructureModifier<ItemStack> getItemModifier() {
        return field("ItemStack");
    }

    public StructureModifier<List<ItemStack>> getItemListModifier() {
        return field("List<ItemStack>");
    }

    public StructureModifier<EnumWrappers.ItemSlot> getItemSlots() {
        return field("ItemSlot");
    }

    public StructureModifier<EnumWrappers.Hand> getHands() {
        return field("Hand");
    }

    public StructureModifier<EnumWrappers.EntityUseAction> getEntityUseActions() {
        return field("EntityUseAction");
    }

    public StructureModifier<EnumWrappers.PlayerInfoAction> getPlayerInfoAction() {
        return field("PlayerInfoAction");
    }

    public StructureModifier<List<PlayerInfoData>> getPlayerInfoDataLists() {
        return field("List<PlayerInfoData>");
    }

    public StructureModifier<EnumWrappers.ScoreboardAction> getScoreboardActions() {
        return field("ScoreboardAction");
    }

    public StructureModifier<EnumWrappers.SoundCategory> getSoundCategories() {
        return field("SoundCategory");
    }

    public StructureModifier<Sound> getSoundEffects() {
        return field("Sound");
    }

    public StructureModifier<Map<WrappedStatistic, Integer>> getStatisticMaps() {
        return field("Map<WrappedStatistic,Integer>");
    }

    public StructureModifier<EnumWrappers.WorldBorderAction> getWorldBorderActions() {
        return field("WorldBorderAction");
    }

    public StructureModifier<WrappedDataWatcher> getDataWatcherModifier() {
        return field("WrappedDataWatcher");
    }

    public StructureModifier<List<WrappedWatchableObject>> getWatchableCollectionModifier() {
        return field("List<WrappedWatchableObject>");
    }

    public StructureModifier<Long> getLongs() {
        return field("long");
    }

    public StructureModifier<Integer> getGameStateIDs() {
        return field("GameStateID");
    }

    public StructureModifier<MinecraftKey> getMinecraftKeys() {
        return field("MinecraftKey");
    }

    /**
     * fieldIndex is ignored, and the modifier is shared with getSpecificModifier for the same enum
     * class. ProtocolLib picks the enum field at that index.
     */
    public <T extends Enum<T>> StructureModifier<T> getEnumModifier(Class<T> type, int fieldIndex) {
        return field(type.getName());
    }

    @Override
    public String toString() {
        return "PacketContainer[type=" + type + ", fields=" + fields + "]";
    }
}
