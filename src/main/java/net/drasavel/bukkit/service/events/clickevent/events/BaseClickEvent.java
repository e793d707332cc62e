/*
 * Base for the seasonal events. It keeps the shared config and the event's section name, loads a
 * reward pool from "<name>.pool-content" when constructed, and writes the top location under
 * "<name>.location-top". Subclasses supply the player-click, join and quit handling, ranking,
 * per-session data, saving and shutdown that ClickEventService calls.
 */
package net.drasavel.bukkit.service.events.clickevent.events;

import java.util.Arrays;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.util.collectors.RandomCollector;

import org.bukkit.Location;

public abstract class BaseClickEvent {

    private static final Logger log = Logger.getLogger(BaseClickEvent.class.getName());
	
	private final BukkitConfig config;
	private final String configName;
	
	private final RandomCollector poolRewards;
	
	protected BaseClickEvent(BukkitConfig config, String configName) {
		this.configName = configName;
		this.config = config;

		// Runs inside the constructor, so a subclass override of loadPool would see its own fields
		// still unset.
		poolRewards = loadPool(configName + ".pool-content");
	}

	/**
	 * Each entry has the form "name:number". For example, "content_example:2" adds content_example
	 * to the pool with 2. A missing path writes the two example entries. An entry with no colon or
	 * a non-integer number is logged and skipped, and parts after a second colon are ignored.
	 */
	protected RandomCollector loadPool(String path) {
		RandomCollector pool = new RandomCollector();
		for(String string : config.getOrSet(path, Arrays.asList("content_example:2", "content_example2:6"))) {

			try {
				String[] s = string.split(":");

				pool.addObject(s[0], Integer.parseInt(s[1]));
			} catch (Exception e) {
				log.severe("Ошибка при загрузке награды! reward-contents: " + string);
			}
		}
		return pool;
	}
	
	public void setTopLocation(Location location) {
		getConfig().setAndSave(configName+".location-top", BukkitConfig.toString(location));
	}
	
	public String getConfigName() {
		return configName;
	}
	protected BukkitConfig getConfig() {
		return config;
	}

	public String getRandomReward() {
		// The cast holds because the pool is filled only by loadPool, which adds the String before
		// the colon.
		return (String) poolRewards.getRandomObject();
	}
	
	public abstract void PlayerClickToPlayer(Session clicker, Session clicked);
	public abstract void onPlayerQuit(Session session);
	public abstract void onPlayerJoin(Session session);

	public abstract void updateTop();

	public abstract BaseClickSession getData(Session session);

	public abstract void saveData();

	public abstract void onDisable();
}
