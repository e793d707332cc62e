/*
 * Runs one seasonal click event, chosen from config, and routes Bukkit player events to it. Spring
 * calls onInit, which stores the static instance, starts the timers and then calls onEnable.
 * onEnable builds the event object and registers the two commands and this listener when enabled,
 * or unregisters them otherwise. The clickEvent field is shared by every handler and by the timer,
 * and afterConfigReload replaces it by running onDisable before onEnable.
 */
package net.drasavel.bukkit.service.clickevent;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.ClientEntityService;
import net.drasavel.bukkit.api.ContentService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.clickevent.command.ClickEventCommand;
import net.drasavel.bukkit.service.clickevent.command.TopLocationCommand;
import net.drasavel.bukkit.service.clickevent.events.BaseClickEvent;
import net.drasavel.bukkit.service.clickevent.events.BaseClickSession;
import net.drasavel.bukkit.service.clickevent.events.halloween.HalloweenEvent;
import net.drasavel.bukkit.service.clickevent.events.newyear.NewYearEvent;
import net.drasavel.bukkit.service.clickevent.events.valentine.ValentineEvent;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.hotitem.HotItem;
import net.drasavel.bukkit.service.midiplayer.MidiPlayerService;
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
@Service
public class ClickEventService extends BukkitConfigurableService implements Listener {
    /**
     * Static handle for code built with new, such as the two commands, which reach this bean
     * through getInstance; null until onInit runs.
     */
    private static ClickEventService instance;
    private boolean enabled;
    /**
     * Replaced on each onEnable call that finds enabled true; stays null until the first such
     * call.
     */
    private BaseClickEvent clickEvent;
    @Autowired
    private GuiService guiService;
    @Autowired
    private ContentService contentService;
    @Autowired
    private DisplayNameService displayNameService;
    @Autowired
    private MidiPlayerService midiPlayerService;
    @Autowired
    private ClientEntityService clientEntityService;
    @Autowired
    private SkinService skinService;
    @Autowired
    private ClickEventNMS clickEventNMS;

    @PostConstruct
    public void onInit() {
        instance = this;
        this.enabled = this.getConfig().getOrSet("enabled", false);
        // Both timers start only here, so they run only if enabled was true at startup; a later
        // reload that turns the event on does not start them. The GuiItemUpdater runs every 20
        // ticks, about once a second at the normal 20 ticks per second.
        if (this.enabled) {
            // Every 10 minutes, after a first 10-minute delay, refreshes the event's top and then
            // saves its data.
            Scheduler.timer(() -> {
                this.clickEvent.updateTop();
                this.clickEvent.saveData();
            }, 10L, 10L, TimeUnit.MINUTES);
            (new GuiItemUpdater(this.guiService)).runTaskTimer(LibsPlugin.getInstance(), 20L, 20L);
        }

        // Called whether or not enabled is true, so a disabled service also unregisters its
        // commands and listener.
        this.onEnable();
    }

    /**
     * onDisable saves and shuts down the old event first, and unregistering before onEnable keeps
     * the commands and listener from being registered a second time.
     */
    public void afterConfigReload() {
        this.onDisable();
        BukkitUtils.unregisterCommand(TopLocationCommand.class);
        BukkitUtils.unregisterCommand(ClickEventCommand.class);
        BukkitUtils.unregisterListener(this);
        this.onEnable();
    }

    public void onEnable() {
        this.enabled = this.getConfig().getOrSet("enabled", false);
        if (this.enabled) {
            BukkitUtils.registerCommand(new TopLocationCommand());
            BukkitUtils.registerCommand(new ClickEventCommand());
            BukkitConfig config = this.getConfig();
            // Defaults to "saint-valentine"; an unknown value falls back to the "saint-valentine"
            // event.
            String eventType = (String) config.getOrSet("event-type", "saint-valentine");
            // Each event gets its own name as configName, which prefixes its config keys, for
            // example halloween.pool-content for its reward pool.
            switch (eventType) {
                case "halloween":
                    this.clickEvent = new HalloweenEvent(config, "halloween");
                    break;
                case "new-year":
                    this.clickEvent = new NewYearEvent(config, "new-year");
                    break;
                case "saint-valentine":
                default:
                    this.clickEvent = new ValentineEvent(config, "saint-valentine");
                    break;
            }

            // Registered only after clickEvent is set, since every handler dereferences it.
            BukkitUtils.registerEvents(this);
        } else {
            BukkitUtils.unregisterCommand(TopLocationCommand.class);
            BukkitUtils.unregisterCommand(ClickEventCommand.class);
            BukkitUtils.unregisterListener(this);
        }

    }

    public BaseClickEvent getCurrentEvent() {
        return this.clickEvent;
    }

    /**
     * Delegates to the current event; before an event has been created getCurrentEvent() returns
     * null and this call throws a NullPointerException.
     */
    public BaseClickSession getClickSession(Session session) {
        return this.getCurrentEvent().getData(session);
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        Session session = Session.getSession(event.getPlayer());
        this.clickEvent.onPlayerQuit(session);
    }

    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());
        this.clickEvent.onPlayerJoin(session);
    }

    @EventHandler
    public void onPlayerInteractAtEntityEvent(PlayerInteractAtEntityEvent event) {
        // Bukkit fires this event once per hand, so only main-hand clicks are handled, which
        // counts each click once.
        if (event.getHand().equals(EquipmentSlot.HAND)) {
            // The type check guards the cast of the clicked entity to Player.
            if (event.getRightClicked().getType().equals(EntityType.PLAYER)) {
                this.clickEvent.PlayerClickToPlayer(Session.getSession(event.getPlayer()), Session.getSession((Player) event.getRightClicked()));
            }

        }
    }

    /**
     * The session may hold two HotItem entries under the clickevent_ metadata keys. Clicking an
     * item equal to either visible one, ignoring stack amount, hides it and removes its key, then
     * hides and removes the other if it is still visible, so the pair disappears together; a
     * partner that is already hidden keeps its key.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        ItemStack itemStack = event.getCurrentItem();
        // Null when the click hits no item, for example outside the inventory window.
        if (itemStack == null) {
            return;
        }

        // getWhoClicked returns a HumanEntity, cast here to Player to look up the session.
        Session session = Session.getSession((Player) event.getWhoClicked());
        HotItem head;
        HotItem gift;
        if (session.hasMetadata("clickevent_маска")) {
            head = (HotItem) session.getMetadata("clickevent_маска");
            if (!head.isHide() && ItemStackUtils.equalsIgnoreAmount(head.getItem(), itemStack)) {
                head.hide();
                session.removeMetadata("clickevent_маска");
                if (session.hasMetadata("clickevent_подарок")) {
                    gift = (HotItem) session.getMetadata("clickevent_подарок");
                    if (!gift.isHide()) {
                        gift.hide();
                        session.removeMetadata("clickevent_подарок");
                    }
                }
            }
        }

        // Mirror of the block above with the keys swapped; here head holds the gift-key item and
        // gift the other. If the block above matched, the gift key is either gone or points at a
        // hidden item, so this block changes nothing.
        if (session.hasMetadata("clickevent_подарок")) {
            head = (HotItem) session.getMetadata("clickevent_подарок");
            if (!head.isHide() && ItemStackUtils.equalsIgnoreAmount(head.getItem(), itemStack)) {
                head.hide();
                session.removeMetadata("clickevent_подарок");
                if (session.hasMetadata("clickevent_маска")) {
                    gift = (HotItem) session.getMetadata("clickevent_маска");
                    if (!gift.isHide()) {
                        gift.hide();
                        session.removeMetadata("clickevent_маска");
                    }
                }
            }
        }

    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @PreDestroy
    public void onDisable() {
        // clickEvent is null until the event is first enabled. Save before onDisable.
        if (this.clickEvent != null) {
            this.clickEvent.saveData();
            this.clickEvent.onDisable();
        }

    }

    public BaseClickEvent getClickEvent() {
        return this.clickEvent;
    }

    /**
     * These accessors expose the injected services to code that reaches this bean through
     * getInstance.
     */
    public GuiService getGuiService() {
        return this.guiService;
    }

    public ContentService getContentService() {
        return this.contentService;
    }

    public DisplayNameService getDisplayNameService() {
        return this.displayNameService;
    }

    public MidiPlayerService getMidiPlayerService() {
        return this.midiPlayerService;
    }

    public ClientEntityService getClientEntityService() {
        return this.clientEntityService;
    }

    public SkinService getSkinService() {
        return this.skinService;
    }

    public ClickEventNMS getClickEventNMS() {
        return this.clickEventNMS;
    }

    public static ClickEventService getInstance() {
        return instance;
    }
}
