/*
 * Keeps scoreboard team packets consistent for each player at HIGHEST priority. A per-player set
 * of team names, stored under the "team-client-fix" key of the metadata map from EntityUtils,
 * records which teams that player has been sent a create for. A duplicate create, or a remove for
 * a name not in the set, is cancelled. Display name, prefix and suffix are then made non-null and
 * cut to at most 16 characters.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.Collection;
import java.util.HashSet;

import net.drasavel.bukkit.util.EntityUtils;
import net.drasavel.bukkit.util.packetwrapper.WrapperPlayServerScoreboardTeam;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ListenerPacketTeamClientErrorFix extends PacketAdapter {

	public ListenerPacketTeamClientErrorFix(Plugin plugin) {
		super(plugin, ListenerPriority.HIGHEST, PacketType.Play.Server.SCOREBOARD_TEAM);
	}

	@Override
	public void onPacketSending(PacketEvent event) {
		// Skips packets that are already cancelled and temporary players, so the set only changes
		// for packets still going out at this point.
		if (!event.isCancelled() && !event.isPlayerTemporary()) {
			WrapperPlayServerScoreboardTeam team = new WrapperPlayServerScoreboardTeam(event.getPacket());
			Player player = event.getPlayer();
			try {
				Collection<String> teamNames = (Collection<String>) EntityUtils.getMetadata(event.getPlayer()).computeIfAbsent("team-client-fix", key -> new HashSet<String>());
				String name = team.getName();
				int mode = team.getMode();
				// Mode 0 creates a team and mode 1 removes one; any other mode passes without
				// touching the set.
				if (mode == 0) {
					if (teamNames.contains(name)) {
						event.setCancelled(true);
					} else {
						teamNames.add(name);
					}
				} else if (mode == 1) {
					if (teamNames.contains(name)) {
						teamNames.remove(name);
					} else {
						event.setCancelled(true);
					}
				}
				if (team.getDisplayName() == null) {
					team.setDisplayName("");
				} else if (team.getDisplayName().length() > 16) {
					team.setDisplayName(team.getDisplayName().substring(0, 16));
				}
				if (team.getPrefix() == null) {
					team.setPrefix("");
				} else if (team.getPrefix().length() > 16) {
					team.setPrefix(team.getPrefix().substring(0, 16));
				}
				if (team.getSuffix() == null) {
					team.setSuffix("");
				} else if (team.getSuffix().length() > 16) {
					team.setSuffix(team.getSuffix().substring(0, 16));
				}
			} catch (Exception e) {
				// Any failure while handling the packet cancels it rather than letting it go out.
				event.setCancelled(true);
				System.out.println("Ошибка отправки пакета: " + team.toString() + " игроку: " + player.getName());
			}
		}
	}
}
