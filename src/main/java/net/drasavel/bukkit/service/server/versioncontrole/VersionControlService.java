/*
 * Spring service that keeps an insertion-ordered map from Material to an Integer amount cap and
 * publishes itself through a static instance set on startup. The give command reads this map. A
 * config reload clears the map and re-registers the instance.
 */
package net.drasavel.bukkit.service.server.versioncontrole;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfigurableService;

import org.bukkit.Material;
import org.springframework.stereotype.Service;

@Service
public class VersionControlService extends BukkitConfigurableService {

    private static final Logger log = Logger.getLogger(VersionControlService.class.getName());

    /**
     * Set by onEnable so callers outside Spring can reach the bean; it is null until onEnable has
     * run.
     */
    private static VersionControlService instance;

    private final Map<Material, Integer> materials = new LinkedHashMap<>();

    @Override
    public void afterConfigReload() {
        // Clearing comes first, so the map is empty again after each reload.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        instance = this;
    }

    @PreDestroy
    public void onDisable() {
        materials.clear();
    }

    public Map<Material, Integer> getMaterials() {
        // Returns the live map rather than a copy, so callers that change it change the service's
        // state.
        return this.materials;
    }

    public static VersionControlService getInstance() {
        return VersionControlService.instance;
    }

}
