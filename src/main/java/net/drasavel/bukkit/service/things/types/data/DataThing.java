package net.drasavel.bukkit.service.things.types.data;

import net.drasavel.bukkit.service.things.types.Thing;

import org.bukkit.inventory.ItemStack;

/**
 * A thing whose item and name key come from data (the config or a command) rather than code.
 */
public abstract class DataThing extends Thing {

    private final ItemStack stack;
    private final String nameKey;

    public DataThing(String key, ItemStack stack, String nameKey) {
        super(key);
        this.stack = stack;
        this.nameKey = nameKey;
    }

    @Override
    public ItemStack getDefaultStack() {
        return stack;
    }

    public String getNameKey() {
        return nameKey;
    }
}
