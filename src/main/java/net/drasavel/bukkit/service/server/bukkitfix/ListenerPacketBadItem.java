/*
 * Replaces items that have a negative durability with copies whose durability is 0, in outgoing
 * set-slot, window-items and equipment packets. Each packet type reaches its items differently,
 * but all go through checkFix. checkFix returns a fixed clone, or null when no change is needed,
 * and the packet is rewritten only when something was fixed.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.drasavel.bukkit.api.VersionDependent;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.ProtocolLibUtils;
import net.drasavel.core.util.ProtocolVersion;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

@VersionDependent
public class ListenerPacketBadItem extends PacketAdapter {

    public ListenerPacketBadItem(Plugin plugin) {
        // Registered at HIGH priority, so it sees these packets after ProtocolLib listeners at
        // lower priorities.
        super(plugin, ListenerPriority.HIGH, new PacketType[]{
                        PacketType.Play.Server.SET_SLOT,
                        PacketType.Play.Server.WINDOW_ITEMS,
                        PacketType.Play.Server.ENTITY_EQUIPMENT});
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        PacketContainer packet = event.getPacket();
        PacketType type = event.getPacketType();
        if (type.equals(PacketType.Play.Server.SET_SLOT)) {
            StructureModifier<ItemStack> itemModifier = packet.getItemModifier();
            ItemStack item = itemModifier.read(0);
            // Null and air items are skipped, so checkFix is never given null.
            if (!ItemStackUtils.isNullOrAir(item)) {
                var fixItem = checkFix(item);
                if (fixItem != null) {
                    itemModifier.write(0, fixItem);
                }
            }

        } else if (type.equals(PacketType.Play.Server.ENTITY_EQUIPMENT)) {
            // Before 1.16 the equipment packet is read as a single item. On later versions it is
            // read as a list of slot and item pairs through the equipment converter.
            if (BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_16)) {
                StructureModifier<ItemStack> itemModifier = packet.getItemModifier();
                ItemStack item = itemModifier.read(0);
                if (!ItemStackUtils.isNullOrAir(item)) {
                    var fixItem = checkFix(item);
                    if (fixItem != null) {
                        itemModifier.write(0, fixItem);
                    }
                }
            } else {
                // 1.16+ equipment list
                StructureModifier<Object> mods = packet.getModifier();
                StructureModifier<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> modifier = mods.withType(List.class, ProtocolLibUtils.getEquipmentConverter());
                List<Pair<EnumWrappers.ItemSlot, ItemStack>> data = modifier.read(0);
                var use = false;
                for (int i = 0, size = data.size(); i < size; i++) {
                    Pair<EnumWrappers.ItemSlot, ItemStack> item = data.get(i);
                    ItemStack equipmentItemStack = item.getSecond();
                    if (!ItemStackUtils.isNullOrAir(equipmentItemStack)) {
                        var fixItem = checkFix(equipmentItemStack);
                        if (fixItem != null) {
                            // The pair is replaced with a new one that keeps the slot and points
                            // at the fixed clone.
                            data.set(i, new Pair<>(item.getFirst(), fixItem));
                            use = true;
                        }
                    }
                }
                // The list is written back only when at least one entry changed.
                if (use) {
                    modifier.write(0, data);
                }
            }

        } else if (type.equals(PacketType.Play.Server.WINDOW_ITEMS)) {
            StructureModifier<List<ItemStack>> itemListModifier = packet.getItemListModifier();
            final var items = itemListModifier.read(0);
            var use = false;
            for (int i = 0, size = items.size(); i < size; i++) {
                ItemStack itemStack = items.get(i);
                if (!ItemStackUtils.isNullOrAir(itemStack)) {
                    var fixItem = checkFix(itemStack);
                    if (fixItem != null) {
                        // Entries are replaced in the list read from the packet, and the list is
                        // written back once after the loop.
                        items.set(i, fixItem);
                        use = true;
                    }
                }
            }
            if (use) {
                itemListModifier.write(0, items);
            }
        }
    }

    private ItemStack checkFix(ItemStack item) {
        // The item is cloned before the change, so the stack passed in keeps its value. For
        // example, durability -5 is sent as 0, while durability 3 returns null and the item goes
        // out unchanged.
        if (item.getDurability() < 0) {
            item = item.clone();
            item.setDurability((short) 0);
            return item;
        }
        return null;
    }

}
