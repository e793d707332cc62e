/*
 * Inserts a reset code before every color code in text that contains the bold code §l, across
 * living-entity spawns before 1.16, entity metadata, single slot updates and whole window
 * contents. For entity packets, String values in the data watcher items are rewritten in place.
 * Items go through checkFix, which returns a changed copy or null. A packet is written back only
 * when something changed.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;

import java.util.List;
import java.util.regex.Pattern;

import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.util.ProtocolVersion;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class ListenerPacketTextLength extends PacketAdapter {
	/**
	 * Matches § followed by one hex digit; replaceAll("§r$0") puts §r in front of each match, so
	 * "§lBold§cRed" becomes "§lBold§r§cRed".
	 */
	private final Pattern pattern = Pattern.compile("§[0-9a-fA-F]");

	public ListenerPacketTextLength(Plugin plugin) {
		super(plugin, ListenerPriority.MONITOR, PacketType.Play.Server.SPAWN_ENTITY_LIVING, PacketType.Play.Server.ENTITY_METADATA, PacketType.Play.Server.SET_SLOT, PacketType.Play.Server.WINDOW_ITEMS);
	}

	@Override
	public void onPacketSending(PacketEvent event) {
		PacketContainer packet = event.getPacket();
		PacketType type = packet.getType();
		if (type.equals(PacketType.Play.Server.SPAWN_ENTITY_LIVING)) {
			// On 1.16 and later the spawn packet is not inspected. On earlier versions the items
			// are edited in place, and then a new data watcher built from them is set on the
			// packet.
			if (BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_16)) {
				Object dataWatcher = NMS.getDataWatcher().getBySpawnEntityLivingPacket(packet.getHandle());
				List<Object> items = NMS.getDataWatcher().getItems(dataWatcher);
				if (checkFix(items)) {
					Object watcher = NMS.getDataWatcher().createDataWatcher(items);
					NMS.getDataWatcher().setDataWatcherSpawnLivingPacket(packet.getHandle(), watcher);
				}
			}
		} else if (type.equals(PacketType.Play.Server.ENTITY_METADATA)) {
			List<Object> items = NMS.getDataWatcher().getBySpawnMetadataPacket(packet.getHandle());
			// A metadata packet that yields no item list is left alone.
			if (items != null && checkFix(items)) {
				NMS.getDataWatcher().setItemsMetadataPacket(packet.getHandle(), items);
			}
		} else if (type.equals(PacketType.Play.Server.SET_SLOT)) {
			StructureModifier<ItemStack> itemModifier = packet.getItemModifier();
			ItemStack item = itemModifier.read(0);
			if (!ItemStackUtils.isNullOrAir(item)) {
				ItemStack newItem = checkFix(item);
				if (newItem != null) {
					itemModifier.write(0, newItem);
				}
			}
		} else if (type.equals(PacketType.Play.Server.WINDOW_ITEMS)) {
			StructureModifier<List<ItemStack>> itemListModifier = packet.getItemListModifier();
			List<ItemStack> items = itemListModifier.read(0);
			boolean update = false;
			// Changed items replace entries in the read list by index, and the list is written
			// back once, only if some entry changed.
			for (int i = 0; i < items.size(); i++) {
				ItemStack item = items.get(i);
				if (!ItemStackUtils.isNullOrAir(item)) {
					ItemStack newItem = checkFix(item);
					if (newItem != null) {
						items.set(i, newItem);
						update = true;
					}
				}
			}
			if (update) {
				itemListModifier.write(0, items);
			}
		}
	}

	/**
	 * Returns null when nothing changed, which callers take as "send the original". The meta is
	 * edited and set on a clone, so the item already in the packet is not modified.
	 * StringUtils.contains gives false for a null name or line.
	 */
	private ItemStack checkFix(ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		if (meta != null) {
			boolean nameChange = false;
			String name = meta.getDisplayName();
			if (StringUtils.contains(name, "§l")) {
				name = pattern.matcher(name).replaceAll("§r$0");
				meta.setDisplayName(name);
				nameChange = true;
			}
			boolean loreChange = false;
			List<String> lore = meta.getLore();
			if (lore != null) {
				for (int i = 0; i < lore.size(); i++) {
					String line = lore.get(i);
					if (StringUtils.contains(line, "§l")) {
						line = pattern.matcher(line).replaceAll("§r$0");
						lore.set(i, line);
						loreChange = true;
					}
				}
				if (loreChange) {
					meta.setLore(lore);
				}
			}
			// When the name or lore changed, the method returns here, so a shulker box is searched
			// for inner names only when its own name and lore needed no change.
			if (nameChange || loreChange) {
				item = item.clone();
				item.setItemMeta(meta);
				return item;
			}
		}

		if (item.getType().name().endsWith("SHULKER_BOX")) {
			return BukkitFixService.getInstance().getBukkitFixNMS().checkFix(item, pattern);
		}
		return null;
	}

	/**
	 * Rewrites String values in place and reports whether any changed; values of other types are
	 * skipped.
	 */
	private boolean checkFix(List<Object> objects) {
		boolean change = false;
		for (Object object : objects) {
			Object value = NMS.getDataWatcher().getValue(object);
			if (value instanceof String) {
				String name = (String) value;
				if (StringUtils.contains(name, "§l")) {
					name = pattern.matcher(name).replaceAll("§r$0");
					NMS.getDataWatcher().setValue(object, name);
					change = true;
				}
			}
		}
		return change;
	}
}
