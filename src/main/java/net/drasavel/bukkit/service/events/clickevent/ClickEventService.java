/*
 * Runs a seasonal click event for players. From config it picks one of three event
 * implementations, registers two commands and itself as a listener, and passes join, quit and
 * player-on-player clicks to that event object. Inventory clicks hide a pair of hot items kept in
 * session metadata. A timer ranks the top and saves data, and a repeating task refreshes open head
 * menus. A config reload saves and shuts down the current event, unregisters everything, then
 * rebuilds from the reloaded config. A static instance lets the commands reach the bean.
 */
package net.drasavel.bukkit.service.events.clickevent;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.command.ClickEventCommand;
import net.drasavel.bukkit.service.events.clickevent.command.TopLocationCommand;
import net.drasavel.bukkit.service.events.clickevent.events.BaseClickEvent;
import net.drasavel.bukkit.service.events.clickevent.events.BaseClickSession;
import net.drasavel.bukkit.service.events.clickevent.events.halloween.HalloweenEvent;
import net.drasavel.bukkit.service.events.clickevent.events.newyear.NewYearEvent;
import net.drasavel.bukkit.service.events.clickevent.events.valentine.ValentineEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.utils.midiplayer.MidiPlayerService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AutoRegister;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.SkinService;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@AutoRegister(false)
@Service()
public class ClickEventService extends BukkitConfigurableService implements Listener {

	
	/**
	 * Set in onInit and read by the commands through getInstance(); null before the bean is
	 * initialised.
	 */
	private static ClickEventService instance;
	private boolean enabled;
	
	/**
	 * Null until onEnable runs with enabled true; each such run replaces it with a new object
	 * built from config.
	 */
	private BaseClickEvent clickEvent;
	
	
	@Autowired private GuiService guiService;
	@Autowired private ContentService contentService;
	@Autowired private DisplayNameService displayNameService;
	@Autowired private MidiPlayerService midiPlayerService;
	@Autowired private ClientEntityService clientEntityService;
	@Autowired private SkinService skinService;
	@Autowired private ClickEventNMS clickEventNMS;
	
	
	
	@PostConstruct
	public void onInit() {
		instance = this;
		// Read here only to decide on the periodic tasks; onEnable reads it again.
		enabled = getConfig().getOrSet("enabled", false);
		
		if(enabled) {
			// Both tasks are created only here, at init, so a reload that later switches enabled
			// on does not start them. The timer, given 10 and 10 minutes, runs updateTop before
			// saveData.
			Scheduler.timer(() -> {
				clickEvent.updateTop();
				clickEvent.saveData();
			}, 10,10, TimeUnit.MINUTES);

			// Bukkit measures 20 and 20 in ticks, which is roughly one second of delay and period
			// at the normal tick rate.
			new GuiItemUpdater(guiService).runTaskTimer(LibsPlugin.getInstance(), 20,20);

		}
		
		onEnable();
	}
	
	@Override
	public void afterConfigReload() {
		// Saves and shuts down the current event and removes the commands and the listener. This
		// lets onEnable start from an unregistered state whichever branch it takes and build a
		// fresh event from the reloaded config.
		onDisable();
		BukkitUtils.unregisterCommand(TopLocationCommand.class);
		BukkitUtils.unregisterCommand(ClickEventCommand.class);
		BukkitUtils.unregisterListener(this);
		onEnable();
	}
	
	public void onEnable() {
		enabled = getConfig().getOrSet("enabled", false);

		if(enabled) {
			BukkitUtils.registerCommand(new TopLocationCommand());
			BukkitUtils.registerCommand(new ClickEventCommand());
			
			
			BukkitConfig config = getConfig();
			

			// A missing key writes "saint-valentine" into the config. An unknown value falls back
			// to the "saint-valentine" event.
			switch(config.getOrSet("event-type", "saint-valentine")) {
				case "halloween": clickEvent = new HalloweenEvent(config, "halloween"); break;
				case "new-year": clickEvent = new NewYearEvent(config, "new-year"); break;
				case "saint-valentine": default: clickEvent = new ValentineEvent(config, "saint-valentine"); break;
				}
			BukkitUtils.registerEvents(this);
		}
		else {
			BukkitUtils.unregisterCommand(TopLocationCommand.class);
			BukkitUtils.unregisterCommand(ClickEventCommand.class);

			BukkitUtils.unregisterListener(this);
		}
	}
	
	public BaseClickEvent getCurrentEvent() {
		return clickEvent;
	}

	/**
	 * Looks up the player's record in the current event, so an event must already have been
	 * created.
	 */
	public BaseClickSession getClickSession(Session session) {
		return getCurrentEvent().getData(session);
	}


	@EventHandler
	public void onPlayerQuitEvent(PlayerQuitEvent e) {
		Session session = Session.getSession(e.getPlayer());

		clickEvent.onPlayerQuit(session);
	}

	@EventHandler
	public void onPlayerJoinEvent(PlayerJoinEvent e) {
		Session session = Session.getSession(e.getPlayer());

		clickEvent.onPlayerJoin(session);
	}

	@EventHandler
	public void onPlayerInteractAtEntityEvent(PlayerInteractAtEntityEvent e) {
		// Bukkit fires this event once per hand; keeping only the main hand counts each click
		// once.
		if (!e.getHand().equals(EquipmentSlot.HAND)) return;

		if(e.getRightClicked().getType().equals(EntityType.PLAYER)) {
			// The cast is guarded by the PLAYER type check above.
			clickEvent.PlayerClickToPlayer(Session.getSession(e.getPlayer()), Session.getSession((Player) e.getRightClicked()));
		}
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		ItemStack itemStack = e.getCurrentItem();

		// A null item gives nothing to compare against the hot items.
		if(itemStack == null) return;

		Session session = Session.getSession((Player) e.getWhoClicked());
		
		// Clicking either hot item hides it together with its paired item
		if(session.hasMetadata("clickevent_маска")) {
			HotItem head = (HotItem) session.getMetadata("clickevent_маска");
			// Items match ignoring stack size. Example: both items are shown and the player clicks
			// the first one. It is hidden and its key is removed, then the second is hidden and
			// removed too. The block below then finds no key and does nothing. A partner that was
			// already hidden keeps its key.
			if(!head.isHide() && ItemStackUtils.equalsIgnoreAmount(head.getItem(), itemStack)) {
				head.hide();
				session.removeMetadata("clickevent_маска");
				
				if(session.hasMetadata("clickevent_подарок")) {
					HotItem gift = (HotItem) session.getMetadata("clickevent_подарок");
					if(!gift.isHide()) {
						gift.hide();
						session.removeMetadata("clickevent_подарок");
					}
				}
			}
		}
		// Mirror of the block above with the two keys swapped.
		if(session.hasMetadata("clickevent_подарок")) {
			HotItem head = (HotItem) session.getMetadata("clickevent_подарок");
			if(!head.isHide() && ItemStackUtils.equalsIgnoreAmount(head.getItem(), itemStack)) {
				head.hide();
				session.removeMetadata("clickevent_подарок");
				
				if(session.hasMetadata("clickevent_маска")) {
					HotItem gift = (HotItem) session.getMetadata("clickevent_маска");
					if(!gift.isHide()) {
						gift.hide();
						session.removeMetadata("clickevent_маска");
					}
				}
			}
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	@PreDestroy
	public void onDisable() {
		// Null when never enabled; data is saved before the event shuts down.
		if(clickEvent != null) {
			clickEvent.saveData();
			clickEvent.onDisable();
		}
	}

	public BaseClickEvent getClickEvent() {
		return clickEvent;
	}

	/**
	 * Accessors for the injected services, for code that reaches this bean through getInstance().
	 */
	public GuiService getGuiService() {
		return guiService;
	}

	public ContentService getContentService() {
		return contentService;
	}

	public DisplayNameService getDisplayNameService() {
		return displayNameService;
	}

	public MidiPlayerService getMidiPlayerService() {
		return midiPlayerService;
	}

	public ClientEntityService getClientEntityService() {
		return clientEntityService;
	}

	public SkinService getSkinService() {
		return skinService;
	}

	public ClickEventNMS getClickEventNMS() {
		return clickEventNMS;
	}

	public static ClickEventService getInstance() {
		return instance;
	}
}
