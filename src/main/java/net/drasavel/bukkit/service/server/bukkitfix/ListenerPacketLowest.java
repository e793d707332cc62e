/*
 * Rewrites three outbound packet types at LOWEST priority, so these changes are made before
 * listeners of higher priority see the packet. A statistics packet with an empty map gets one
 * entry added. For a chat packet that carries a Bungee component array, each component goes
 * through ChatComponentUtils.fixComponent and is then moved into the packet's NMS chat component
 * field, using the version-specific BukkitFixNMS from BukkitFixService. Particle packets are
 * subscribed to but pass through unchanged.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedStatistic;

import java.util.Arrays;
import java.util.Map;

import net.drasavel.bukkit.util.ChatComponentUtils;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.plugin.Plugin;

public class ListenerPacketLowest extends PacketAdapter {

	public ListenerPacketLowest(Plugin plugin) {
		super(plugin, ListenerPriority.LOWEST, PacketType.Play.Server.WORLD_PARTICLES, PacketType.Play.Server.STATISTIC, PacketType.Play.Server.CHAT);
	}

	@Override
	public void onPacketSending(PacketEvent event) {
		PacketContainer packet = event.getPacket();
		PacketType type = packet.getType();
		if (type.equals(PacketType.Play.Server.STATISTIC)) {
			StructureModifier<Map<WrappedStatistic, Integer>> statisticMaps = event.getPacket().getStatisticMaps();
			Map<WrappedStatistic, Integer> read = statisticMaps.read(0);
			// Only an empty map is changed; a map that already has entries is sent as it is.
			if (read.isEmpty()) {
				read.put(WrappedStatistic.fromName("achievement.openInventory"), 1);
				statisticMaps.write(0, read);
			}
		} else if (type.equals(PacketType.Play.Server.CHAT)) {
			StructureModifier<BaseComponent[]> baseComponents = packet.getSpecificModifier(BaseComponent[].class);
			BaseComponent[] components = baseComponents.read(0);
			if (components != null) {
				Arrays.stream(components).forEach(ChatComponentUtils::fixComponent);
				// The Bungee array is cleared before the NMS field is written, so only the
				// converted NMS component stays set on the packet.
				baseComponents.write(0, null);
				packet.getSpecificModifier(BukkitFixService.getInstance().getBukkitFixNMS().getClassIChatBaseComponent()).write(0, BukkitFixService.getInstance().getBukkitFixNMS().fixAndToNMS(components));
			}
		}
	}
}
