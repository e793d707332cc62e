// Stand-in for ProtocolLib (4.x API): converters between Bukkit values and packet fields.
package com.comphenix.protocol.wrappers;

import com.comphenix.protocol.reflect.EquivalentConverter;

import org.bukkit.inventory.ItemStack;

public final class BukkitConverters {

    /**
     * The host keeps Bukkit item stacks in packet fields, so both forms are the same object.
     */
    public static EquivalentConverter<ItemStack> getItemStackConverter() {
        return new EquivalentConverter<>() {
            @Override
            public Object getGeneric(ItemStack specific) {
                return specific;
            }

            @Override
            public ItemStack getSpecific(Object generic) {
                return (ItemStack) generic;
            }

            @Override
            public Class<ItemStack> getSpecificType() {
                return ItemStack.class;
            }
        };
    }

    private BukkitConverters() {
    }
}
