/*
 * Works out each online player's chat prefix, chat color, tab-list team and chosen suffix, and
 * stores these in session metadata. reload() fills in-memory tables from the database, then
 * refreshes every session. Join, pre-login and permission-change events feed into update(), which
 * picks values by permission and calls sendTeamsPackets() to push scoreboard team packets. Owned
 * suffixes are written to the database off the main thread and cached per session under the
 * "suffixes" key, which the menu and content classes read through the static instance.
 */
package net.drasavel.bukkit.service.player.displayname;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.player.chunk.PlayerChunkService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.player.permission.PermissionMap;
import net.drasavel.bukkit.service.player.session.AsyncSessionPreLoginEvent;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.ScoreboardUtils;
import net.drasavel.bukkit.util.packetwrapper.WrapperPlayServerScoreboardTeam;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.PermissionPlayerChangeEvent;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServiceReloadEvent;
import net.drasavel.core.service.displayname.DefaultDisplayNameService;
import net.drasavel.core.service.displayname.Prefix;
import net.maxim724.event.api.method.Subscribe;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BukkitDisplayNameService implements ReloadableService, Listener {
	private static final Logger log = Logger.getLogger(BukkitDisplayNameService.class.getName());

	/**
	 * Set by reload() and returned by getInstance(); it stays null until the first reload runs.
	 */
	private static BukkitDisplayNameService instance;
	@Autowired private DefaultDisplayNameService displayNameService;
	@Autowired private ContentService contentService;
	@Autowired private GuiService guiService;
	@Autowired private PlayerChunkService playerChunkService; 
	/**
	 * Replaced wholesale by a new list on each reload rather than mutated, so readers iterating an
	 * old list are not disturbed.
	 */
	private volatile List<Suffix> suffixes = new LinkedList<Suffix>();

	private final LinkedList<Pair<String, String>> chatColors = new LinkedList<Pair<String, String>>();
	private final LinkedHashMap<String, Integer> priorities = new LinkedHashMap<>();
	private final Pair<String, String> defaultChatColor = new ImmutablePair<>("", "");
	private final PermissionMap<Integer> limit = new PermissionMap<Integer>();

	/**
	 * Every table is cleared or replaced when refilling, so rows deleted from the database disappear on
	 * reload. Online sessions are then refreshed without force.
	 */
	@Override @PostConstruct public void reload() {
		instance = this;
		chatColors.clear();
		priorities.clear();
		limit.clear();

		// suffix change cooldown in minutes, by permission
		limit.put("drasavel.change.suffix.pro", 4);
		limit.put("drasavel.change.suffix.guru", 3);
		limit.put("drasavel.change.suffix.master", 2);
		limit.put("drasavel.change.suffix.legend", 1);

		SQL.getJooq().fetch("SELECT * FROM `prefixes` ORDER BY `id` ASC").forEach(record -> {
			try {
				// Keyed by prefix text, so two rows with the same prefix keep the priority of the
				// higher id, which is fetched later.
				priorities.put((record.get("prefix", String.class)), record.get("priority", int.class));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		});
		SQL.getJooq().fetch("SELECT `color`, `perm` FROM `chat_colors` ORDER BY `id` ASC").forEach(record -> {
			try {
				// addFirst reverses id order, so update() tests the newest rows first. With id 1
				// "perm.a" and id 2 "perm.b", a player holding both gets the color of id 2.
				chatColors.addFirst(new ImmutablePair<>(record.get("perm", String.class), record.get("color", String.class)));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		});

		// Each suffix gets a fresh NAME_TAG item as its menu icon.
		suffixes = SQL.getJooq().fetch("SELECT * FROM `suffixes` ORDER BY `id` ASC").stream().map(record -> new Suffix(
				record.get("id", int.class), 
				record.get("suffix", String.class),
				new ItemStack(MaterialUtils.getMaterial("NAME_TAG")))).collect(Collectors.toCollection(ArrayList::new));
		try {
			Session.getSessions().forEach(session -> update(session, false));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		guiService.registerGuiPages(IndividualGuiMenuSuffixSelect.class,
				IndividualGuiMenuSuffixSelect::new);
		try{
			suffixes.forEach(suffix -> contentService.registerContent(new SuffixContent(suffix)));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Subscribe public void on(ServiceReloadEvent event){
		if(event.getService() instanceof DisplayNameService){
			Session.getSessions().forEach(session -> update(session,false));
		}
	}

	public int getLimit(Player player){
		// 5 is passed as the fallback minutes when the session's permissions give no entry from
		// the table filled in reload().
		return limit.get(Session.getSession(player), 5);
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void on(AsyncSessionPreLoginEvent event) {
		Session session = event.getSession();
		// This is a blocking query during async pre-login. It relies on the suffixes list from
		// reload(), and an id missing from that list yields null, so no metadata is set.
		Suffix suffix = loadSuffix(session.getId());
		if(suffix != null){
			session.setMetadata("suffix", suffix);
		}
	}

	private Suffix loadSuffix(int playerId){
		Record record = SQL.getJooq().fetchOne("SELECT `suffix_id` FROM `player_suffixes_last` WHERE `player_id`=?",playerId);
		if(record != null){
			int suffixId = record.get("suffix_id", int.class);
			return getSuffixById(suffixId);
		}
		return null;
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onPlayerJoinEvent(PlayerJoinEvent event) {
		Session session = Session.getSession(event.getPlayer());
		update(session,false);
	}

	@Subscribe
	public void onPermissionPlayerChangeEvent(PermissionPlayerChangeEvent event) {
		Session session = Session.getSession(event.getPlayerId());
		if (session != null)
			update(session);
	}

	public void update(Session session) {
		update(session,true);
	}

	public void update(Session session,boolean force) {
		Player player = session.getPlayer();

		// The first prefix in the display name service's order whose permission the player holds
		// wins; otherwise the default prefix is used.
		String prefix = displayNameService.getPrefixes().stream()
				.filter(e -> player.hasPermission(e.getPermission()))
				.map(Prefix::getPrefix)
				.findFirst()
				.orElse(displayNameService.getDefaultPrefix());

		String chatColor = chatColors.stream()
				.filter(e -> player.hasPermission(e.getKey()))
				.findFirst()
				.orElse(defaultChatColor)
				.getValue();

		// Forced updates overwrite the stored values. Otherwise the computed values are only
		// handed to getMetadata as suppliers.
		if(force) {
			session.setMetadata("prefix", prefix);
			session.setMetadata("chat-color", chatColor);
		}else{
			session.getMetadata("prefix",()->prefix);
			session.getMetadata("chat-color",()->chatColor);
		}

		String name = session.getName();

		player.setDisplayName(prefix + name);

		sendTeamsPackets(session);
	}

	/**
	 * Display name and team prefix are read back from the session here, not from values computed
	 * in update().
	 */
	public void sendTeamsPackets(Session session) {
		Player player = session.getPlayer();
		String name = session.getName();
		String suffix = getSuffix(session);
		String prefix = session.getPrefix();
		player.setDisplayName(prefix + name);
		// Broadcasts this player's own team to every online player.
		ScoreboardUtils.updateTeam(
				Session.getPlayers(),
				getTeamName(session),
				"",
				prefix, 
				suffix, 
				Collections.singletonList(name),
				WrapperPlayServerScoreboardTeam.NameTagVisibility.ALWAYS);

		// Sends every session's team to this player alone, so a newly joined player learns
		// everyone else's tags.
		playerChunkService.runOnWatchingChunk(session, () -> {
			List<Player> send = Collections.singletonList(player);
			for (Session it : Session.getSessions()) {
				String itSuffix = getSuffix(it);
				ScoreboardUtils.updateTeam(
						send,
						getTeamName(it),
						"",
						it.getPrefix(),
						itSuffix,
						Collections.singletonList(it.getName()),
						WrapperPlayServerScoreboardTeam.NameTagVisibility.ALWAYS);
			}
		});
	}

	public String getChatColor(Session session){
		return (String) session.getMetadata("chat-color");
	}

	public String getTeamName(Session session) {
		int priority = getTabPriority(session);
		return ScoreboardUtils.getTeamName(priority, session.getName(), session.getPlayer().getEntityId());
	}

	public int getTabPriority(Session session) {
		if(session == null) return 0;
		try {
			if (session.hasMetadata("tab-priority")) return (Integer) session.getMetadata("tab-priority");
			String prefix = session.getPrefix();
			// A prefix missing from the priorities table unboxes null and throws. A null prefix
			// throws too. Both land in the catch and give 0, e.g. a prefix "[X]" with no row gives
			// priority 0.
			return prefix.isEmpty() ? 0 : priorities.get(prefix);
		}
		catch (NullPointerException ex) {
			return 0;
		}
	}

	public void setTabPriority(Session session, int priority) {
		session.setMetadata("tab-priority", priority);
	}

	public void setSuffix(Session session,Suffix suffix) {
		// Metadata is set before update() so that sendTeamsPackets reads the new suffix. The
		// database write follows asynchronously.
		session.setMetadata("suffix",suffix);
		update(session,false);
		AsyncScheduler.run(() -> SQL.getJooq().execute("REPLACE INTO `player_suffixes_last`(`player_id`, `suffix_id`) VALUES (?,?)",session.getId(),suffix.getId()));
	}

	public void clearSuffix(Session session) {
		session.removeMetadata("suffix");
		update(session,false);
		AsyncScheduler.run(() -> SQL.getJooq().execute("DELETE FROM `player_suffixes_last` WHERE  `player_id`=?;",session.getId()));
	}

	public String getSuffix(Session session){
		Suffix suffix = (Suffix) session.getMetadata("suffix");
		// An empty string means no suffix, which the clear button in the menu relies on.
		return suffix == null ? "":suffix.getSuffix();
	}

	public void giveSuffix(Session session, Suffix suffix) {
		giveSuffix(session.getId(),suffix);
	}

	public void giveSuffix(int sessionId, Suffix suffix) {
		// The ownership row is always written, even for offline players. Only an online player's
		// cached list is updated in memory, and the contains check keeps a repeat grant from
		// adding a duplicate.
		AsyncScheduler.run(()->SQL.getJooq().execute("REPLACE INTO `player_suffixes`(`player_id`, `suffix_id`) VALUES (?,?)",sessionId,suffix.getId()));
		Session session = Session.getSession(sessionId);
		if(session != null){
			getOrLoadPlayerSuffixes(session, suffixes -> {
				if (!suffixes.contains(suffix)){
					suffixes.add(suffix);
				}
			});
		}
	}

	public Suffix getSuffixById(int id) {
		return suffixes.stream().filter(it -> it.getId() == id)
				.findAny().orElse(null);
	}

	public void getOrLoadPlayerSuffixes(Session session, Consumer<List<Suffix>> consumer) {
		// The consumer is wrapped to run on the primary thread. The loader lambda queries the
		// database on the async scheduler and passes the list to load.
		session.getMetadata("suffixes",
				BukkitUtils.primaryThread(consumer),
				load -> AsyncScheduler.run(()->{
					List<Suffix> suffixes = loadSyncPlayerSuffixes(session);
					load.accept(suffixes);
				}));

	}

	public List<Suffix> loadSyncPlayerSuffixes(Session session) {
		return SQL.getJooq().fetch("SELECT `suffix_id` FROM `player_suffixes` WHERE `player_id`=?", session.getId())
				.stream()
				.map(record -> getSuffixById(record.get("suffix_id", int.class)))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	/**
	 * Unlike getSuffix(Session), this returns null rather than "" when there is no suffix. For an
	 * offline player it queries the database.
	 */
	public String getSuffix(int playerId) {
		Session session = Session.getSession(playerId);
		Suffix suffix;
		if(session != null){
			suffix = (Suffix) session.getMetadata("suffix");
		}else{
			suffix = loadSuffix(playerId);
		}
		if(suffix == null)
			return null;
		return suffix.getSuffix();
	}

	public static BukkitDisplayNameService getInstance() {
		return instance;
	}
}
