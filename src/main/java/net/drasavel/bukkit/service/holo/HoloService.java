/*
 * Loads named holograms from the holos config, keeps them registered with ClientEntityService and,
 * when enabled, runs a background refresh of top holograms. onEnable publishes the static instance
 * that the timer classes use, starts the scheduler and re-reads every saved hologram. onDisable
 * stops the scheduler, and afterConfigReload runs the two in that order. getHoloByName is the
 * lookup HoloCommand uses for every named subcommand.
 */
package net.drasavel.bukkit.service.holo;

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
import net.drasavel.bukkit.api.ClientEntityService;
import net.drasavel.bukkit.api.Holo;
import net.drasavel.bukkit.service.holo.util.HoloUtils;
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
     * Set in onEnable, so getInstance returns null before that runs.
     */
    private static HoloService instance;

    @Getter
    @Autowired
    private DisplayNameService displayNameService;

    @Getter
    @Autowired
    private ClientEntityService clientEntityService;

    /**
     * Holograms loaded from config or made by create, kept so a reload can unregister them before
     * loading again.
     */
    @Getter
    private final Collection<Holo> configurableHolos = new ArrayList<>();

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
        if (scheduler != null) {
            try {
                this.scheduler.shutdownNow();
            } finally {
                // Cleared in finally so that a later onEnable starts with no scheduler even if
                // shutdownNow throws.
                this.scheduler = null;
            }
        }
    }

    @Override
    public void afterConfigReload() {
        // onEnable creates a new scheduler without stopping the old one, so onDisable must run
        // first or the old refresh thread would keep running.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        instance = this;
        BukkitConfig config = getConfig();
        updateDelay = config.getOrSetNumber("holo.top.updateDelay", 300).intValue();
        runUpdateSchedule = config.getOrSet("holo.top.enable", false);
        if (runUpdateSchedule) {
            scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setNameFormat("Update Holo %d").build());
            // With a delay of 300, the first refresh comes 300 seconds after enabling, and each
            // later one 300 seconds after the previous run finishes.
            scheduler.scheduleWithFixedDelay(new UpdatableHoloRunnable(this), getUpdateDelay(), getUpdateDelay(), TimeUnit.SECONDS);
        }

        // Holograms from the previous load are unregistered and forgotten first, so a reload does
        // not leave duplicates registered.
        for (Holo holo : configurableHolos) {
            clientEntityService.unregisterClientEntity(holo);
        }
        this.configurableHolos.clear();
        config.getKeys("holos").forEach(holoName -> {
            try {
                ConfigurableHolo holo = HoloUtils.deserialize(holoName, config);
                if (holo != null) {
                    configurableHolos.add(holo);
                    clientEntityService.registerClientEntity(holo);
                }
            } catch (Exception e) {
                // A failing entry is logged and skipped, so the remaining holograms still load.
                log.severe(String.format("Ошибка загрузки настраиваемой голограммы '%s'", holoName));
                e.printStackTrace();
            }
        });
    }

    @Nullable
    public ConfigurableHolo getHoloByName(String holoName) {
        // Scans all client entities in order: the name match is case-sensitive, the first match
        // wins, and null is returned when nothing matches.
        return (ConfigurableHolo) clientEntityService.getClientEntities()
                .stream()
                .filter(holo -> holo instanceof ConfigurableHolo && ((ConfigurableHolo) holo).getName().equals(holoName))
                .findFirst().map(ConfigurableHolo.class::cast).orElse(null);
    }

    @Subscribe
    public void onServiceReloadEvent(ServiceReloadEvent event) {
        if (event.getService() instanceof MessageService) {
            // After a MessageService reload, each hologram's own text is passed back through
            // setText so it is applied again.
            clientEntityService.getClientEntities(Holo.class).forEach(holo -> {
                holo.setText(holo.getText());
            });
        }
    }

    public static HoloService getInstance() {
        return instance;
    }
}
