/*
 * Routes every request to open, register or reload a chest GUI to one of four controllers, one for
 * each kind of GUI: individual, individual paged, singleton and singleton paged. It also receives
 * Bukkit inventory click and close events and passes them on to those controllers. The controllers
 * hold a reference back to this service, which they use to report a failed open and to reach the
 * confirm and statistic services. A GUI is identified by a string key, which getKeyByClass derives
 * from its class, so the class-based and key-based overloads reach the same registry entries.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.service;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGuiPages;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGuiPages;
import net.drasavel.bukkit.service.player.confirm.ConfirmService;
import net.drasavel.bukkit.service.statistic.featurestatistic.FeatureStatisticService;
import net.drasavel.core.util.bot.BotController;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultNewGuiService implements NewGuiService, Listener {

	private static final Logger log = Logger.getLogger(DefaultNewGuiService.class.getName());

	private static DefaultNewGuiService instance;

	@Autowired
	private ConfirmService confirmService;

	@Autowired
	private FeatureStatisticService featureStatisticService;

	private IndividualGuiController individualGuiController;
	private IndividualGuiPagesController individualGuiPagesController;
	private SingletonGuiController singletonGuiController;
	private SingletonGuiPagesController singletonGuiPagesController;
	
	/**
	 * The controllers are built here rather than in field initialisers because they receive this
	 * service. Every register, open, reload or event call before this runs would hit a null
	 * controller.
	 */
	@PostConstruct
	public void onInit() {
		instance = this;

		individualGuiController = new IndividualGuiController(this);
		individualGuiPagesController = new IndividualGuiPagesController(this);
		singletonGuiController = new SingletonGuiController(this);
		singletonGuiPagesController = new SingletonGuiPagesController(this);
	}

	@Override
	public void registerIndividualGui(Class<? extends IndividualGui> clazz, BiFunction<String, Session, IndividualGui> creator) {
		individualGuiController.registerIndividualGui(clazz, creator);
	}

	@Override
	public void registerSingletonGui(Class<? extends SingletonGui> clazz, Function<String, SingletonGui> creator) {
		singletonGuiController.registerSingletonGui(clazz, creator);
	}

	@Override
	public void registerIndividualGuiPages(Class<? extends IndividualGuiPages> clazz,
										   BiFunction<String, Session, IndividualGuiPages> creator) {
		individualGuiPagesController.registerIndividualGuiPages(clazz, creator);
	}

	@Override
	public void registerSingletonGuiPages(Class<? extends SingletonGuiPages> clazz,
										  Function<String, SingletonGuiPages> creator) {
		singletonGuiPagesController.registerSingletonGuiPages(clazz, creator);
	}

	@Override
	public void openSingletonGui(Session session, Class<? extends SingletonGui> clazz) {
		singletonGuiController.openSingletonGui(session, clazz);
	}

	@Override
	public void openIndividualGui(Session session, Class<? extends IndividualGui> clazz) {
		individualGuiController.openIndividualGui(session, clazz);
	}

	@Override
	public IndividualGuiPages openIndividualGuiPages(Session session, Class<? extends IndividualGuiPages> clazz) {
		return individualGuiPagesController.openIndividualGuiPages(session, clazz);
	}

	@Override
	public IndividualGuiPages loadIndividualGuiPages(Session session, Class<? extends IndividualGuiPages> clazz) {
		return individualGuiPagesController.loadIndividualGuiPages(session, clazz);
	}

	@Override
	public void openSingletonGuiPages(Session session, Class<? extends SingletonGuiPages> clazz) {
		singletonGuiPagesController.openSingletonGuiPages(session, clazz);
	}

	/**
	 * This overload is not on NewGuiService, so callers holding only the interface open singleton
	 * pages at the default page chosen by the controller.
	 */
	public void openSingletonGuiPages(Session session, Class<? extends SingletonGuiPages> clazz, int page) {
		singletonGuiPagesController.openSingletonGuiPages(session, clazz, page);
	}

	/**
	 * Tries the key against all four registries in turn. Singleton pages open at the first page.
	 * A key registered in more than one registry opens in each of them.
	 */
	@Deprecated
	public void openGui(Session session, String guiKey) {
		individualGuiController.openIndividualGui(session, guiKey);
		individualGuiPagesController.openIndividualGuiPages(session, guiKey);
		singletonGuiController.openSingletonGui(session, guiKey);
		singletonGuiPagesController.openSingletonGuiPages(session, guiKey, 0);
	}

	/**
	 * Does the same as the deprecated string overload, but first turns the class into its key. For
	 * example, SingletonGuiTest.class becomes "singletonguitest".
	 */
	public void openGui(Session session, Class<?> gui) {
		String guiKey = getKeyByClass(gui);
		individualGuiController.openIndividualGui(session, guiKey);
		individualGuiPagesController.openIndividualGuiPages(session, guiKey);
		singletonGuiController.openSingletonGui(session, guiKey);
		singletonGuiPagesController.openSingletonGuiPages(session, guiKey, 0);
	}

	/**
	 * The controllers call this when a key is registered but its creator returned null. The
	 * message is logged and also sent to staff chat.
	 */
	protected void errorOpenGui(Session session, String key) {
		String message = "Игрок " + session.getPlayer().getName() + " попытался открыть гуи '" + key + "', которого нет!";
		log.warning(message);
		BotController.sendStaffMessage("❌", message, "chat.staff.bot");
	}

	@Deprecated
	public void reloadGui(String key) {
		individualGuiController.reloadGui(key);
		singletonGuiController.reloadGui(key);
		individualGuiPagesController.reloadGui(key);
		singletonGuiPagesController.reloadGui(key);
	}

	public void reloadGui(Class<?> gui) {
		String guiKey = getKeyByClass(gui);
		individualGuiController.reloadGui(guiKey);
		singletonGuiController.reloadGui(guiKey);
		individualGuiPagesController.reloadGui(guiKey);
		singletonGuiPagesController.reloadGui(guiKey);
	}

	public void reloadIndividualGui(Class<? extends IndividualGui> gui, Session session) {
		individualGuiController.reloadGui(gui, session);
	}

	public void reloadIndividualGuiPages(Class<? extends IndividualGuiPages> gui, Session session) {
		individualGuiPagesController.reloadGui(gui, session);
	}

	/**
	 * Runs at HIGH priority and is skipped for clicks already cancelled by an earlier handler. All
	 * four controllers receive the event. Each one acts only if the clicked inventory belongs to
	 * one of its own GUIs.
	 */
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onInventoryClickEvent(InventoryClickEvent event) {
		individualGuiController.onClickEvent(event);
		singletonGuiController.onClickEvent(event);
		individualGuiPagesController.onClickEvent(event);
		singletonGuiPagesController.onClickEvent(event);
	}

	/**
	 * Only the two individual controllers take close events, because they keep per-session
	 * instances that may be unloaded on close. The singleton controllers are not told about
	 * closes.
	 */
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onInventoryCloseEvent(InventoryCloseEvent event) {
		individualGuiController.onCloseEvent(event);
		individualGuiPagesController.onCloseEvent(event);
	}

	/**
	 * The reload runs first, so that the cached individual instances for this key are dropped from
	 * every session. The open that follows then builds a fresh instance for this player through
	 * the registered creator.
	 */
	public void reloadAndOpenGui(Session session, Class<?> gui) {
		reloadGui(gui);
		openGui(session, gui);
	}

	/**
	 * The key is the lower-cased simple name, so two GUI classes with the same simple name in
	 * different packages share a key. Registering the second of them replaces the first in that
	 * registry.
	 */
	public static String getKeyByClass(Class<?> clazz) {
		return clazz.getSimpleName().toLowerCase();
	}

	public ConfirmService getConfirmService() {
		return confirmService;
	}

	public FeatureStatisticService getFeatureStatisticService() {
		return featureStatisticService;
	}

	/**
	 * Static access for code that is not managed by Spring. It returns null before initialisation.
	 */
	public static DefaultNewGuiService getInstance() {
		return instance;
	}

	public IndividualGuiController getIndividualGuiController() {
		return individualGuiController;
	}

	public IndividualGuiPagesController getIndividualGuiPagesController() {
		return individualGuiPagesController;
	}

	public SingletonGuiController getSingletonGuiController() {
		return singletonGuiController;
	}

	public SingletonGuiPagesController getSingletonGuiPagesController() {
		return singletonGuiPagesController;
	}

}
