/*
 * Provides one shared ProtocolLib converter between a list of (ItemSlot, Bukkit ItemStack) pairs
 * and a list of pairs of internal objects. It is built from ProtocolLib's item-slot and item-stack
 * converters. getGeneric and getSpecific walk the list in order and convert each half of every
 * pair. Both keep the list's length and order, and both pass null pairs and null halves through
 * unchanged.
 */
package net.drasavel.bukkit.util;

import com.comphenix.protocol.reflect.EquivalentConverter;
import com.comphenix.protocol.wrappers.BukkitConverters;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class ProtocolLibUtils {

    /**
     * Returns the same converter instance on every call; the converter keeps no per-call state.
     */
    public static EquivalentConverter<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> getEquipmentConverter() {
        return equipmentConverter;
    }

    private static final EquivalentConverter<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> equipmentConverter = new EquivalentConverter<List<Pair<EnumWrappers.ItemSlot, ItemStack>>>() {
        private final EquivalentConverter<EnumWrappers.ItemSlot> itemSlotConverter = EnumWrappers.getItemSlotConverter();
        private final EquivalentConverter<org.bukkit.inventory.ItemStack> itemStackConverter = BukkitConverters.getItemStackConverter();

        @Override
        public Object getGeneric(List<Pair<EnumWrappers.ItemSlot, org.bukkit.inventory.ItemStack>> specific) {
            // Raw Pair is used because the generic side has no fixed types; for example,
            // [(MAINHAND, sword), null] becomes [(converted slot, converted stack), null].
            List<Pair> list = new ArrayList<>(specific.size());
            for (Pair<EnumWrappers.ItemSlot, org.bukkit.inventory.ItemStack> pair : specific) {
                if (pair == null) {
                    list.add(null);
                } else {
                    final Object first = pair.getFirst() == null ? null : this.itemSlotConverter.getGeneric(pair.getFirst());
                    final Object second = pair.getSecond() == null ? null : this.itemStackConverter.getGeneric(pair.getSecond());
                    list.add(new Pair(first, second));
                }
            }
            return list;
        }

        @Override
        public List<Pair<EnumWrappers.ItemSlot, org.bukkit.inventory.ItemStack>> getSpecific(Object generic) {
            // Unchecked cast: a value that is not a List fails here, and elements that are not
            // Pair fail inside the loop, in both cases with ClassCastException.
            List<Pair> list = (List<Pair>) generic;
            List<Pair<EnumWrappers.ItemSlot, org.bukkit.inventory.ItemStack>> pairs = new ArrayList<>(list.size());
            for (Pair pair : list) {
                if (pair == null) {
                    pairs.add(null);
                } else {
                    final EnumWrappers.ItemSlot first = pair.getFirst() == null ? null : this.itemSlotConverter.getSpecific(pair.getFirst());
                    final org.bukkit.inventory.ItemStack second = pair.getSecond() == null ? null : this.itemStackConverter.getSpecific(pair.getSecond());
                    pairs.add(new Pair(first, second));
                }
            }
            return pairs;
        }

        @Override
        public Class<List<Pair<EnumWrappers.ItemSlot, org.bukkit.inventory.ItemStack>>> getSpecificType() {
            // Class literals cannot carry type arguments, so raw List.class is cast to the generic
            // Class type.
            return (Class) List.class;
        }
    };

}
