/*
 * Helpers for 1.12 server internals, active only under the "v1_12_R1" Spring profile. They convert
 * Bungee chat components to NMS ones, test an item's NBT for a key, and rewrite bold names stored
 * inside a block item's BlockEntityTag. They also swap a player's entity tracker map for a
 * WeakHashMap.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import java.lang.reflect.Field;
import java.util.WeakHashMap;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.server.v1_12_R1.Entity;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.EntityTrackerEntry;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;
import net.minecraft.server.v1_12_R1.NBTBase;
import net.minecraft.server.v1_12_R1.NBTTagCompound;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_12_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_12_R1")
@Component
public class v1_12_R1_BukkitFixNMS implements BukkitFixNMS {
	private static final Logger log = Logger.getLogger(v1_12_R1_BukkitFixNMS.class.getName());
	/**
	 * Reflective handle to Entity's "tracker" field, made accessible when the object is built so
	 * replaceEntityTrackerWeakHashMap can read it.
	 */
	private final Field Entity_tracker = FieldUtils.getDeclaredField(Entity.class, "tracker", true);

	@Override
	public Object fixAndToNMS(BaseComponent[] components) {
		// Components pass through JSON: Bungee serializes them to a string, and the NMS serializer
		// parses it back before CraftChatMessage.fixComponent runs on the result.
		IChatBaseComponent component = IChatBaseComponent.ChatSerializer.a(ComponentSerializer.toString(components));
		assert component != null;
		component = CraftChatMessage.fixComponent(component);
		return component;
	}

	@Override
	public Class<Object> getClassIChatBaseComponent() {
		// The raw cast lets the class be returned as Class<Object> for the caller's
		// getSpecificModifier lookup.
		return (Class) IChatBaseComponent.class;
	}

	@Override
	public boolean hasTag(ItemStack itemStack, String key) {
		NBTTagCompound compound = CraftItemStack.asNMSCopy(itemStack).getTag();
		// An item with no NBT tag at all gives false.
		return compound != null && compound.hasKey(key);
	}

	@Override
	public ItemStack checkFix(ItemStack item, Pattern pattern) {
		// The NMS copy is the one edited, so the Bukkit item passed in stays unchanged. A changed
		// copy is returned as a CraftItemStack mirror.
		net.minecraft.server.v1_12_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(item);
		NBTTagCompound tag = itemStack.getTag();
		if (tag == null) {
			return null;
		}
		try {
			boolean change = false;
			// Type 10 is the NBT compound type. Each entry's tag.display.Name gets the same §r
			// insertion as in the listener.
			for (NBTBase base : tag.getCompound("BlockEntityTag").getList("Items", 10).list) {
				NBTTagCompound display = ((NBTTagCompound) base).getCompound("tag").getCompound("display");
				String data = display.getString("Name");
				if (StringUtils.contains(data, "§l")) {
					data = pattern.matcher(data).replaceAll("§r$0");
					display.setString("Name", data);
					change = true;
				}
			}
			if (!change) {
				return null;
			}
			itemStack.setTag(tag);
			return CraftItemStack.asCraftMirror(itemStack);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	@SneakyThrows
	public void replaceEntityTrackerWeakHashMap(Player player) {
		EntityTrackerEntry tracker = (EntityTrackerEntry) Entity_tracker.get(((CraftPlayer) player).getHandle());
		if (tracker == null) {
			log.severe("Tracker player " + player.getName() + " is null! Не получится встроить фикс утечки.");
		} else {
			// Tracked players are held weakly so they can be collected
			WeakHashMap<EntityPlayer, Boolean> weakMap = new WeakHashMap<>();
			// Entries are copied before the old map is cleared, and trackedPlayers is pointed at
			// the weak map's key set so that the set and the map stay one view.
			weakMap.putAll(tracker.trackedPlayerMap);
			tracker.trackedPlayerMap.clear();
			tracker.trackedPlayerMap = weakMap;
			tracker.trackedPlayers = weakMap.keySet();
		}
	}
}
