/*
 * Spring service that keeps the registered collectible categories and caches every collectible and
 * pack id from the database at start and on reload. It hands out each session's
 * CollectiablePlayer, built and loaded on a background task. It registers each collectible of a
 * category as content, crafts by taking recipe components and giving the result, and saves a
 * player's changes when they quit.
 */
package net.drasavel.bukkit.service.player.collectiables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Getter
public class CollectiableService implements ReloadableService, Listener {

    private static final Logger log = Logger.getLogger(CollectiableService.class.getName());
    /**
     * Set in the constructor so the interfaces' default methods and the menu items can reach the
     * service without injection.
     */
    @Getter
    private static CollectiableService instance;

    @Autowired
    private ContentService contentService;
    @Autowired
    private final GuiService guiService;

    @Getter(AccessLevel.PACKAGE)
    private Map<KeyCollectiable, Integer> cacheCollectiablesOnStart;

    @Getter(AccessLevel.PACKAGE)
    private Map<String, Integer> cachePacksOnStart;

    @Getter
    private final List<CollectiableCategory> categories = new ArrayList<>();

    public CollectiableService(GuiService guiService) {
        instance = this;
        this.guiService = guiService;
    }

    Integer getCacheCollectiableIdOnStart(String key, int packId) {
        return cacheCollectiablesOnStart.get(new KeyCollectiable(key, packId));
    }

    Integer getCachePackIdOnStart(String key) {
        return cachePacksOnStart.get(key);
    }

    @PostConstruct
    public void onInit() {
        // The same "collectiables" key is the first menu key CollectiablePlayer scans for redraws.
        guiService.registerGui("collectiables", IndividualGuiMenuCollectiableCategories::new);
        reload();
    }

    @Override
    public void reload() {
        log.info("Грузим сразу id'шники всех collectiable'ов и pack'ов.");
        // Both maps are rebuilt from the full tables on every call.
        cacheCollectiablesOnStart = new HashMap<>();
        for (Record record : SQL.getJooq().fetch("SELECT `id`, `name`, `pack_id` FROM `collectiables`")) {
            cacheCollectiablesOnStart.put(new KeyCollectiable(record.get("name", String.class), record.get("pack_id", int.class)), record.get("id", int.class));
        }
        cachePacksOnStart = new HashMap<>();
        for (Record record : SQL.getJooq().fetch("SELECT `id`, `name` FROM `collectiable_packs`")) {
            cachePacksOnStart.put(record.get("name", String.class), record.get("id", int.class));
        }
    }

    public void getMetadata(Session session, Consumer<CollectiablePlayer> consumer) {
        // The third argument builds a CollectiablePlayer, loads it on a background task and passes
        // it to the callback it receives; the consumer itself is wrapped with
        // BukkitUtils.primaryThread.
        session.getMetadata("collectiable", BukkitUtils.primaryThread(consumer), load -> AsyncScheduler.run(() -> {
            CollectiablePlayer collectiablePlayer = new CollectiablePlayer(session);
            collectiablePlayer.load();
            load.accept(collectiablePlayer);
        }));
    }

    void craft(Collectiable collectiable, Session session) {
        getMetadata(session, data -> {
            Map<Collectiable, Integer> recipe = collectiable.getCraft();
            // An item with no recipe cannot be crafted, so nothing is taken or given.
            if (recipe == null) return;
            // Example: a recipe {A=2, B=1} takes two A and one B, and then one unit of the result
            // is given.
            recipe.forEach((component, value) -> data.takeCollectiable(component, value));
            collectiable.give(session.getId());
        });
    }

    public void registerCollectiable(CollectiableCategory category) {
        categories.add(category);
        for (CollectiablePack pack : category.getPacks()) {
            // Each collectible is registered under its content key, the same key
            // unregisterCollectiable removes.
            for (Collectiable collectiable : pack.<Collectiable>getCollectiables()) {
                contentService.registerContent(collectiable);
            }
        }
    }

    public void unregisterCollectiable(CollectiableCategory category) {
        categories.remove(category);
        for (CollectiablePack pack : category.getPacks()) {
            for (Collectiable collectiable : pack.<Collectiable>getCollectiables()) {
                contentService.unregisterContent(collectiable.getKey());
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        // A null result means no collectible data is attached to this session, so there is nothing
        // to save.
        CollectiablePlayer data = Session.getSession(event.getPlayer()).getMetadata("collectiable", CollectiablePlayer.class);
        if (data != null)
            data.pushChange();
    }

    @Data
    @AllArgsConstructor
    private static class KeyCollectiable {
        private String name;
        private int packId;
    }
}
