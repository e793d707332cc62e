/*
 * Defines a named group of collectibles and finds the pack's database id on first use. It tries
 * the saved value, then the service's start-up cache, then a SELECT on the pack name, and as a
 * last resort an INSERT followed by a re-read.
 */
package net.drasavel.bukkit.service.player.collectiables;

import java.util.List;

import net.drasavel.core.api.Lang;
import net.drasavel.core.api.SQL;

import org.bukkit.inventory.ItemStack;
import org.jooq.Record;

public interface CollectiablePack {

    String getName(Lang lang);

    <T extends Collectiable> List<T> getCollectiables();

    String getKey();

    default String getStackKey() {
        // Collectiable.getKey puts this value in front of each item key, so changing it changes
        // every item's content key.
        return "collectiable_" + getKey();
    }

    void saveId(int id);

    int getSavedId();

    ItemStack getIconGuiInPacksGui();

    String getTextGuiInPacksGui(Lang lang);

    String getNamePrefix(Lang lang);

    String getKeyGui();

    default int getCacheOrLoadIdSync() {
        Integer cacheId = CollectiableService.getInstance().getCachePackIdOnStart(getKey());
        if (cacheId != null)
            return cacheId;
        Record record = SQL.getJooq().fetchOne("SELECT `id` FROM `collectiable_packs` WHERE `name`=?", getKey());
        return record == null ? -1 : record.get("id", int.class);
    }

    default int getId() {
        int id = getSavedId();
        if (id == -1) {
            id = getCacheOrLoadIdSync();
            if (id == -1) {
                SQL.getJooq().execute("INSERT INTO `collectiable_packs`(`name`) VALUES (?)", getKey());
                id = getCacheOrLoadIdSync();
                saveId(id);
            }
        }
        return id;
    }
}
