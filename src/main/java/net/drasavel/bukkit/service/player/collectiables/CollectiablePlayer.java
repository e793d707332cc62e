/*
 * Holds one player's collectible counts in memory, keyed by collectible id, plus per-pack counts
 * of distinct owned items, both read by load. giveCollectiable and takeCollectiable change counts,
 * record the changed ids and redraw open menu items that show the changed collectible. pushChange
 * writes the recorded ids back on a background task.
 */
package net.drasavel.bukkit.service.player.collectiables;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

class CollectiablePlayer {

    private static final CollectiableService collectiableService = CollectiableService.getInstance();

    @Getter
    private final Session session;
    /**
     * Maps collectible id to owned amount; it is null until load runs, so counts must not be read
     * before loading.
     */
    private Map<Integer, Integer> collectiables;
    /**
     * Maps pack id to the number of distinct collectibles the player holds in that pack, as
     * counted by the GROUP BY in load.
     */
    private Map<Integer, Integer> packs;

    private Set<Integer> collectiablesSave;

    /**
     * Menu keys to scan for redraws, built on the first call from the fixed "collectiables" key
     * plus every category and pack menu key.
     */
    private Set<String> menusUpdate;

    CollectiablePlayer(Session session) {
        this.session = session;
    }

    public void load() {
        collectiables = new HashMap<>();
        SQL.getJooq().fetch("SELECT `collectiable_id`, `count` FROM `player_collectiables` WHERE `player_id`=?", session.getId())
                .forEach(playerCollectiablesRecord -> collectiables.put(playerCollectiablesRecord.get("collectiable_id", int.class), playerCollectiablesRecord.get("count", int.class)));
        packs = new HashMap<>();
        SQL.getJooq().fetch("SELECT `pack_id`, COUNT(`collectiable_id`) as count FROM `player_collectiables` \n" +
                "JOIN `collectiables` ON `collectiable_id` = `collectiables`.`id`\n" +
                "WHERE `player_id` = ?\n" +
                "GROUP BY (`pack_id`)", getSession().getId())
                .forEach(record -> packs.put(record.get("pack_id", int.class), record.get("count", int.class)));
    }

    int getCountCollectiable(Collectiable collectiable) {
        // A missing id is stored with 0, so merely asking about an item adds an entry to the map.
        return collectiables.computeIfAbsent(collectiable.getId(), k -> 0);
    }

    int getCountCollectiableInPack(CollectiablePack pack) {
        return packs.computeIfAbsent(pack.getId(), k -> 0);
    }

    void giveCollectiable(Collectiable collectiable, int count) {
        int old = getCountCollectiable(collectiable);
        int value = old + count;
        collectiables.put(collectiable.getId(), value);
        // the pack counter changes only when the item appears or disappears entirely
        boolean first;
        // Example: old 0 and count 1 give value 1, so the pack count rises by one. Old 1 and count
        // -1 give value 0, so first is true and it falls by one. Old 2 and count 1 change only the
        // item count.
        if ((first = old > 0 && value < 1) || old < 1 && value > 0) {
            if (packs == null)
                getCountCollectiableInPack(collectiable.getPack());
            packs.put(collectiable.getPack().getId(), getCountCollectiableInPack(collectiable.getPack()) + (first ? -1 : 1));
        }
        if (collectiablesSave == null)
            collectiablesSave = new HashSet<>();
        collectiablesSave.add(collectiable.getId());

        reloadInGuis(collectiable, session);
    }

    private void reloadInGuis(Collectiable collectiable, Session session) {
        if(menusUpdate == null) {
            menusUpdate = new HashSet<>();
            menusUpdate.add("collectiables");
            for (CollectiableCategory category : collectiableService.getCategories()) {
                menusUpdate.add(category.getKeyGui());
                for (CollectiablePack pack : category.getPacks()) {
                    menusUpdate.add(pack.getKeyGui());
                }
            }
        }
        // Menus the player has not loaded are skipped. In the others, each CollectiableReloader
        // item whose isPut accepts this collectible is redrawn.
        for (String keyGui : menusUpdate) {
            IndividualGuiMenu individualGuiMenu = (IndividualGuiMenu) collectiableService.getGuiService().getGuiPlayerIsLoad(session, keyGui);
            if(individualGuiMenu == null)
                continue;

            individualGuiMenu.getItems().stream()
                    .filter(item -> item instanceof CollectiableReloader)
                    .map(CollectiableReloader.class::cast)
                    .filter(item -> item.isPut(collectiable))
                    .forEach(CollectiableReloader::reload);
        }
    }

    void takeCollectiable(Collectiable component, int count) {
        giveCollectiable(component, -1 * count);
    }

    void pushChange() {
        if (collectiablesSave == null || collectiablesSave.isEmpty())
            return;
        // The ids are joined with commas and placed in the DELETE's IN clause.
        String ids = collectiablesSave.stream().map(String::valueOf).collect(Collectors.joining(","));
        if (ids.isEmpty())
            return;
        int sessionId = session.getId();
        List<String> update = new LinkedList<>();
        for (int id : collectiablesSave) {
            Integer count = collectiables.get(id);
            // Only positive counts get a row to insert, each as a tuple such as (7, 12, 3) for
            // player 7 holding three of item 12.
            if (count != null && count > 0) {
                update.add("(" + sessionId + ", " + id + ", " + count + ")");
            }
        }
        if (update.isEmpty())
            return;

        // The DELETE runs before the INSERT so a rewritten id does not keep its old row beside the
        // new one.
        AsyncScheduler.run(() -> {
            SQL.getJooq().execute("DELETE FROM `player_collectiables` WHERE `player_id`=? AND `collectiable_id` IN (" + ids + " )", getSession().getId());
            SQL.getJooq().execute("INSERT INTO `player_collectiables`(`player_id`, `collectiable_id`, `count`) VALUES " + String.join(",", update));
        });
    }
}
