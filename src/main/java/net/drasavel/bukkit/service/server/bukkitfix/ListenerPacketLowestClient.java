/*
 * Drops creative-mode slot packets from clients when the item is a map with a "Decorations" NBT
 * tag, and kicks the sender. The check runs at LOWEST priority on incoming packets. The tag lookup
 * goes through the version-specific BukkitFixNMS, and the kick message is translated into the
 * player's session language.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ListenerPacketLowestClient extends PacketAdapter {
	private static final Logger log = Logger.getLogger(ListenerPacketLowestClient.class.getName());

	public ListenerPacketLowestClient(Plugin plugin) {
		super(plugin, ListenerPriority.LOWEST, PacketType.Play.Client.SET_CREATIVE_SLOT);
	}

	@Override
	public void onPacketReceiving(PacketEvent event) {
		PacketContainer packet = event.getPacket();
		PacketType type = packet.getType();
		if (type.equals(PacketType.Play.Client.SET_CREATIVE_SLOT)) {
			ItemStack itemStack = event.getPacket().getItemModifier().read(0);
			if (itemStack.getType().equals(MaterialUtils.getMaterial("MAP")) && BukkitFixService.getInstance().getBukkitFixNMS().hasTag(itemStack, "Decorations")) {
				// The warning and the kick are handed to Scheduler.run, while the cancel below
				// takes effect at once, so the packet is dropped no matter when the kick runs.
				Scheduler.run(() -> {
					log.warning(event.getPlayer().getName() + " кикнут за " + type.name());
					event.getPlayer().kickPlayer(Message.getTranslation("от.вас.плохие.пакеты", Session.getSession(event.getPlayer()).getLang()));
				});
				event.setCancelled(true);
			}
		}
	}
}
