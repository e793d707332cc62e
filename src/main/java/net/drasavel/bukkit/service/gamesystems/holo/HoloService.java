/*
 * Loads configurable holograms from the "holos" config section, registers them with
 * ClientEntityService, and keeps them in a shared list that HoloCommand also extends. onEnable
 * reads the settings, optionally starts a single-thread scheduler that refreshes top holos,
 * unregisters and clears the previous holos, and then deserializes each config entry.
 * afterConfigReload calls onDisable before onEnable, so each reload replaces the scheduler instead
 * of adding another one. When the message service reloads, every holo rebuilds its text.
 */
package net.drasavel.bukkit.service.gamesystems.holo;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.Getter;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.service.gamesystems.holo.util.HoloUtils;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.MessageService;
import net.drasavel.core.api.ServiceReloadEvent;
import net.maxim724.event.api.method.Subscribe;

import org.bukkit.event.Listener;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HoloService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(HoloService.class.getName());

    /**
     * Set in onEnable so that HoloTimer, which is not a bean, can reach the service. It is null
     * until onEnable has run.
     */
    private static HoloService instance;

    @Getter
    @Autowired
    private DisplayNameService  displayNameService;
    @Getter
    @Autowired
    private ClientEntityService clientEntityService;
    /**
     * Cleared and refilled on every enable. HoloCommand adds holos to it after creating them.
     */
    @Getter
    private final Collection<Holo> configurableHolos = new ArrayList<>();

    /**
     * Read from "holo.top.enable", default false. HoloCommand checks it to warn that a new top
     * holo will not refresh.
     */
    @Getter
    private boolean runUpdateSchedule;
    @Getter
    private int updateDelay;

    @Getter
    private ScheduledExecutorService scheduler = null;

    @Override
    public String getConfigName() {
        return "holos";
    }

    @PreDestroy
    public void onDisable() {
        if (this.scheduler != null) {
            // shutdownNow interrupts any update in progress. The finally block nulls the field
            // even if shutdown throws, so onEnable can start a new scheduler.
            try {
                this.scheduler.shutdownNow();
            } finally {
                this.scheduler = null;
            }
        }
    }

    @Override
    public void afterConfigReload() {
        this.onDisable();
        this.onEnable();
    }

    @PostConstruct
    public void onEnable() {
        instance = this;
        BukkitConfig config = getConfig();
        updateDelay = config.getOrSetNumber("holo.top.updateDelay", 300).intValue();
        runUpdateSchedule = config.getOrSet("holo.top.enable", false);
        if (runUpdateSchedule) {
            this.scheduler = Executors.newSingleThreadScheduledExecutor(
                    new ThreadFactoryBuilder().setNameFormat("Update Holo %d").build());
            // With a fixed delay, each run starts updateDelay seconds after the previous run ends,
            // so runs on the single thread never overlap.
            this.scheduler.scheduleWithFixedDelay(new UpdatableHoloRunnable(this),
                    updateDelay, updateDelay, TimeUnit.SECONDS);
        }
        // Unregistering before clearing keeps a reload from leaving the previous holos displayed
        // next to freshly loaded copies.
        for (Holo holo : this.configurableHolos) {
            clientEntityService.unregisterClientEntity(holo);
        }
        this.configurableHolos.clear();
        config.getKeys("holos").forEach(holoName -> {
            try {
                // A failing entry is logged and skipped so the other holos still load. A null
                // result is skipped without a log.
                ConfigurableHolo holo = HoloUtils.deserialize(holoName, config);
                if (holo != null) {
                    this.configurableHolos.add(holo);
                    this.clientEntityService.registerClientEntity(holo);
                }
            } catch (Exception e) {
                log.severe(String.format("Ошибка загрузки настраиваемой голограммы '%s'", holoName));
                e.printStackTrace();
            }
        });

    }

    @Nullable
    public ConfigurableHolo getHoloByName(String holoName) {
        // Searches all registered client entities rather than the list, so a holo is found only
        // while it is registered. The first exact, case-sensitive name match wins.
        return this.clientEntityService.getClientEntities()
                .stream()
                .filter(holo -> holo instanceof ConfigurableHolo && ((ConfigurableHolo) holo).getName().equals(holoName))
                .findFirst()
                .map(ConfigurableHolo.class::cast)
                .orElse(null);
    }

    @Subscribe
    public void onServiceReloadEvent(ServiceReloadEvent event) {
        if (event.getService() instanceof MessageService) {
            // Translates each holo's current text again, so a top holo keeps its list after
            // messages reload.
            this.clientEntityService.getClientEntities(DefaultHolo.class).forEach(DefaultHolo::rebuildText);
        }
    }

    public static HoloService getInstance() {
        return instance;
    }
}
