/*
 * Tracks and edits what one player sees in the tab list by sending PLAYER_INFO add and remove
 * packets to that player through ProtocolLib. Entries can be given as sessions, names, game
 * profiles or ready PlayerInfoData, and each form is turned into PlayerInfoData with toDataInfo
 * before it is sent. The add and remove methods do not fill the set of shown profiles themselves.
 * TabBarService's packet listener adds or drops profiles as non-cancelled ADD_PLAYER and
 * REMOVE_PLAYER packets go out to the viewer, so name lookups, contains and clear see what the
 * server actually sent, including entries sent by other code.
 */
package net.drasavel.bukkit.service.utils.tabbar;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedGameProfile;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.PlayerUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TabBar {
	
	private static final ProtocolManager MANAGER = ProtocolLibrary.getProtocolManager();
	/**
	 * The viewer: every packet built here goes to this session's player, whatever session is
	 * passed to add or remove.
	 */
	private final Session session;
	/**
	 * Profiles currently shown to the viewer. TabBarService's packet listener keeps this up to
	 * date, and getDatas hands out this same set.
	 */
	private final Set<WrappedGameProfile> datas = new HashSet<>();
	
	public TabBar(Session session) {
		this.session = session;
	}

	/**
	 * Only the action is set here; callers must write the PlayerInfoData list at index 0 before
	 * sending, as every caller below does.
	 */
	private static PacketContainer createRemovePacket() {
		PacketContainer container = MANAGER.createPacket(PacketType.Play.Server.PLAYER_INFO);
		container.getPlayerInfoAction().write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER);
		return container;
	}

	private static PacketContainer createAddPacket() {
		PacketContainer container = MANAGER.createPacket(PacketType.Play.Server.PLAYER_INFO);
		container.getPlayerInfoAction().write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER);
		return container;
	}

	public void add(Session session) {
		add(WrappedGameProfile.fromPlayer(session.getPlayer()));
	}

	/**
	 * Uses the online player's real profile when the name matches exactly. Otherwise it builds a
	 * fake entry with a fresh random UUID, so two calls with the same unknown name send two
	 * distinct profiles.
	 */
	public PlayerInfoData add(String line) {
		Player player = Bukkit.getPlayerExact(line);
		WrappedGameProfile gm;
		if (player != null) {
			gm = WrappedGameProfile.fromPlayer(player);
		} else {
			gm = new WrappedGameProfile(UUID.randomUUID(), line);
		}

		return add(gm);
	}

	public PlayerInfoData add(WrappedGameProfile gameProfile) {
		return add(toDataInfo(gameProfile));
	}

	public PlayerInfoData add(PlayerInfoData data) {
		PacketContainer addPacket = createAddPacket();
		addPacket.getPlayerInfoDataLists().write(0, Collections.singletonList(data));
		PlayerUtils.sendPacket(session.getPlayer(), addPacket);
		return data;
	}

	public void remove(Session session) {
		remove(WrappedGameProfile.fromPlayer(session.getPlayer()));
	}

	public void remove(String line) {
		// Looks up the recorded profile by name instead of building a new one, because a fake
		// line's random UUID is known only from the set. Removes only the first match and does
		// nothing if there is none.
		datas.stream().filter(data -> data.getName().equals(line)).findFirst().ifPresent(this::remove);
	}

	public void remove(WrappedGameProfile profile) {
		remove(toDataInfo(profile));
	}

	public void remove(PlayerInfoData data) {
		PacketContainer removePacket = createRemovePacket();
		removePacket.getPlayerInfoDataLists().write(0, Collections.singletonList(data));
		PlayerUtils.sendPacket(session.getPlayer(), removePacket);
	}

	public List<String> getLines() {
		return datas.stream().map(WrappedGameProfile::getName).collect(Collectors.toList());
	}

	public void clear() {
		PacketContainer removePacket = createRemovePacket();
		// Removes every recorded profile in one packet, and the listener then drops them from the
		// set as the packet is sent. With an empty set this still sends a remove packet with an
		// empty list.
		removePacket.getPlayerInfoDataLists().write(0, datas.stream().map(this::toDataInfo).collect(Collectors.toList()));
		PlayerUtils.sendPacket(session.getPlayer(), removePacket);
	}

	public Collection<WrappedGameProfile> getDatas() {
		return datas;
	}

	public void addAll(List<PlayerInfoData> datas) {
		PacketContainer addPacket = createAddPacket();
		addPacket.getPlayerInfoDataLists().write(0, datas);
		PlayerUtils.sendPacket(session.getPlayer(), addPacket);
	}

	public void removeAll(List<PlayerInfoData> datas) {
		PacketContainer removePacket = createRemovePacket();
		removePacket.getPlayerInfoDataLists().write(0, datas);
		PlayerUtils.sendPacket(session.getPlayer(), removePacket);
	}

	public void addAllPlayers(Collection<Session> sessions) {
		addAll(sessions.stream().map(player -> toDataInfo(WrappedGameProfile.fromPlayer(player.getPlayer()))).collect(Collectors.toList()));
	}

	public void removeAllPlayers(Collection<Session> sessions) {
		removeAll(sessions.stream().map(player -> toDataInfo(WrappedGameProfile.fromPlayer(player.getPlayer()))).collect(Collectors.toList()));
	}

	/**
	 * Latency 0, survival mode and a null display name, so the entry is listed under the profile's
	 * own name.
	 */
	private PlayerInfoData toDataInfo(WrappedGameProfile gameProfile) {
		return new PlayerInfoData(gameProfile, 0, EnumWrappers.NativeGameMode.SURVIVAL, null);
	}

	public boolean contains(String name) {
		return datas.stream().anyMatch(data -> data.getName().equals(name));
	}

	public boolean contains(WrappedGameProfile data) {
		return datas.contains(data);
	}

	public Session getSession() {
		return session;
	}
}
