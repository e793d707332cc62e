/*
 * The same helpers for 1.16 internals, under the "v1_16_R1" profile. hasTag never sees a null
 * compound here. The tracker is a nested object reached by reflection through MyObject, and its
 * tracker entry sits one level further down. The weak map is installed on both the tracker and its
 * entry, so the two share one map and one key set.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import net.drasavel.core.util.MyObject;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.server.v1_16_R1.EntityPlayer;
import net.minecraft.server.v1_16_R1.EntityTrackerEntry;
import net.minecraft.server.v1_16_R1.IChatBaseComponent;
import net.minecraft.server.v1_16_R1.NBTBase;
import net.minecraft.server.v1_16_R1.NBTTagCompound;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_16_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_16_R1")
@Component
public class v1_16_R1_BukkitFixNMS implements BukkitFixNMS {
	private static final Logger log = Logger.getLogger(v1_16_R1_BukkitFixNMS.class.getName());

	@Override
	public Object fixAndToNMS(BaseComponent[] components) {
		// Bungee components are turned into JSON, parsed back by the NMS serializer, and then
		// passed through CraftChatMessage.fixComponent.
		IChatBaseComponent base = IChatBaseComponent.ChatSerializer.a(ComponentSerializer.toString(components));
		assert base != null;
		return CraftChatMessage.fixComponent(base);
	}

	@Override
	public Class<Object> getClassIChatBaseComponent() {
		return (Class) IChatBaseComponent.class;
	}

	@Override
	public boolean hasTag(ItemStack itemStack, String key) {
		// getOrCreateTag gives an empty compound for an untagged item, so the result is simply
		// false there.
		NBTTagCompound compound = CraftItemStack.asNMSCopy(itemStack).getOrCreateTag();
		return compound.hasKey(key);
	}

	@Override
	public ItemStack checkFix(ItemStack item, Pattern pattern) {
		// The NMS copy is edited, so the Bukkit item passed in stays unchanged. Null means there
		// was nothing to change or an error occurred.
		net.minecraft.server.v1_16_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(item);
		NBTTagCompound tag = itemStack.getTag();
		if (tag == null) {
			return null;
		}
		try {
			boolean change = false;
			// Type 10 is the NBT compound type. For example, an inner name "§lA§bB" is rewritten
			// to "§lA§r§bB".
			for (NBTBase base : tag.getCompound("BlockEntityTag").getList("Items", 10)) {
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
		EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
		// A missing tracker, or a missing trackerEntry inside it, is logged and leaves everything
		// unchanged.
		MyObject tracker = MyObject.wrap(nmsPlayer).getField("tracker");
		if (tracker.getObject() == null) {
			log.severe("Tracker for player " + player.getName() + " is null! Не получится встроить фикс утечки.");
		} else {
			EntityTrackerEntry trackerEntry;
			if ((trackerEntry = (EntityTrackerEntry) tracker.getField("trackerEntry").getObject()) == null) {
				log.severe("TrackerEntry for player " + player.getName() + " is null! Не получится встроить фикс утечки.");
			} else {
				MyObject wrappedTrackerEntry = MyObject.wrap(trackerEntry);
				WeakHashMap<EntityPlayer, Boolean> weakMap = new WeakHashMap<>();
				// The current entries are copied into the weak map. Then the tracker and its entry
				// both get that same map, and its key set as trackedPlayers, so a player dropped
				// from the map also leaves the set.
				weakMap.putAll((Map<? extends EntityPlayer, ? extends Boolean>) tracker.getField("trackedPlayerMap").getObject());
				tracker.setField("trackedPlayerMap", weakMap);
				tracker.setField("trackedPlayers", weakMap.keySet());
				wrappedTrackerEntry.setField("trackedPlayerMap", weakMap);
				wrappedTrackerEntry.setField("trackedPlayers", weakMap.keySet());
			}
		}
	}
}
