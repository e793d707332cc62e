/*
 * Sends each player a translated tab header and footer, keeps each viewer's TabBar in step with
 * the PLAYER_INFO packets they receive, and, when per-world tabs are on, hides players in other
 * worlds. onEnable reads the settings from config; it runs at startup and after each config reload
 * and resends the header and footer to all sessions. On join, a player first gets the header,
 * footer and a fresh TabBar at lowest priority. The world-based hiding runs later at monitor
 * priority and again on each world change, using the version-specific TabBarNMS for the hiding
 * side.
 */
package net.drasavel.bukkit.service.utils.tabbar;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import lombok.SneakyThrows;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.session.PlayerChangeLangMyEvent;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.ScoreboardUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.MessageService;
import net.drasavel.core.api.ServiceReloadEvent;
import net.maxim724.event.api.method.Subscribe;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TabBarService extends BukkitConfigurableService implements Listener {

	private static final Logger log = Logger.getLogger(TabBarService.class.getName());

	@Autowired
	private TabBarNMS tabBarNMS;

	private String header;
	private String footer;
	/**
	 * True when tab-global is false: players then see only those in their own world.
	 */
	private boolean tabWorld = false;

	@PostConstruct
	public void onInit() {

		// HIGHEST runs after lower-priority packet listeners, so the recorded set matches the
		// packet as finally sent. Cancelled packets are skipped because the client never receives
		// them.
		BukkitUtils.registerPacketAdapter(new PacketAdapter(LibsPlugin.getInstance(), ListenerPriority.HIGHEST, PacketType.Play.Server.PLAYER_INFO) {
			@Override
			public void onPacketSending(PacketEvent event) {
				if (!event.isCancelled() && event.getPlayer() != null) {
					PacketContainer packet = event.getPacket();
					EnumWrappers.PlayerInfoAction action = packet.getPlayerInfoAction().read(0);
					if (action.equals(EnumWrappers.PlayerInfoAction.ADD_PLAYER)) {
						// Uses the TabBar of the receiving player, not of the listed profiles,
						// because the set describes that viewer's tab.
						TabBar tabBar = Session.getSession(event.getPlayer()).getTabBar();
						List<PlayerInfoData> datas = packet.getPlayerInfoDataLists().read(0);
						for (PlayerInfoData data : datas) {
							tabBar.getDatas().add(data.getProfile());
						}
					} else if (action.equals(EnumWrappers.PlayerInfoAction.REMOVE_PLAYER)) {
						TabBar tabBar = Session.getSession(event.getPlayer()).getTabBar();
						List<PlayerInfoData> datas = packet.getPlayerInfoDataLists().read(0);
						for (PlayerInfoData data : datas) {
							tabBar.getDatas().remove(data.getProfile());
						}
					}
				}
			}
		});

		onEnable();

	}

	@Override
	public void afterConfigReload() {
		onEnable();
	}

	public void onEnable() {
		BukkitConfig config = getConfig();

		config.setDescription("tab-global: если true, то в табе будут видны игроки из мира, false - все игроки\n" +
				"colors - добавлять в том порядке, в котором цвета должны проигрываться в анимации");

		config.setIfNotExist("header", "header");
		config.setIfNotExist("footer", "footer");
		this.footer = config.getString("footer");
		this.header = config.getString("header");
		// Inverted: tab-global true leaves tabWorld false, so hide is never called. The default
		// false turns per-world tabs on.
		this.tabWorld = !config.getOrSet("tab-global", false);

		// Resends to every session so a changed header or footer shows without rejoining.
		Session.getSessions().forEach(this::sendHeaderAndFooterInTab);
	}

	@Subscribe
	public void on(ServiceReloadEvent event){
		// Only a MessageService reload matters here, because header and footer are resolved
		// through Message.getTranslation on every send.
		if (event.getService() instanceof MessageService){
			Session.getSessions().forEach(this::sendHeaderAndFooterInTab);
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoinEventTAB(PlayerJoinEvent event) {
		if (tabWorld) {
			hide(event.getPlayer(), event.getPlayer().getWorld());
		}

	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void on(PlayerChangedWorldEvent event) {
		if (tabWorld) {
			hide(event.getPlayer(), event.getPlayer().getWorld());
		}
	}

	/**
	 * LOWEST runs before the MONITOR join handler above, so the header is sent and the TabBar is
	 * stored on the session before any hiding starts.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerJoinEvent(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		Session session = Session.getSession(player);

		sendHeaderAndFooterInTab(session);

		TabBar tabBar = new TabBar(session);
		session.setMetadata("tabbar", tabBar);
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerQuitEvent(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		Session session = Session.getSession(player);

		// Passes every player from Session.getPlayers, together with the leaving session's team
		// name, to ScoreboardUtils.resetTeam.
		ScoreboardUtils.resetTeam(Session.getPlayers(), session.getScoreboardTeamName());
	}

	@EventHandler
	public void onPlayerChangeLangMyEvent(PlayerChangeLangMyEvent event) {
		sendHeaderAndFooterInTab(event.getSession());
	}

	/**
	 * Visits every online player, including the given one, who matches its own world and so is
	 * shown to itself. Players in the same world are shown both ways, and all others are hidden
	 * both ways. The return only ends this lambda call and works like continue.
	 */
	private void hide(Player player, World world) {
		Bukkit.getOnlinePlayers().forEach(online -> {
			if (online.getWorld().equals(world)) {
				online.showPlayer(player);
				player.showPlayer(online);
				return;
			}

			tabBarNMS.fixHidePlayer(online, player);
			tabBarNMS.fixHidePlayer(player, online);
		});
	}

	/**
	 * SneakyThrows lets the checked exception of sendServerPacket pass without a throws clause.
	 */
	@SneakyThrows
	public void sendHeaderAndFooterInTab(Session session) {
		ProtocolManager manager = ProtocolLibrary.getProtocolManager();
		PacketContainer headerFooter = manager.createPacket(PacketType.Play.Server.PLAYER_LIST_HEADER_FOOTER);
		StructureModifier<WrappedChatComponent> chatComponents = headerFooter.getChatComponents();
		// Component 0 is the header and component 1 the footer, each translated into the session's
		// current language at send time.
		chatComponents.write(0, WrappedChatComponent.fromText(Message.getTranslation(header, session.getLang())));
		chatComponents.write(1, WrappedChatComponent.fromText(Message.getTranslation(footer, session.getLang())));
		manager.sendServerPacket(session.getPlayer(), headerFooter);
	}
}
