/*
 * Defines a collectible that belongs to a pack, can be given to an online player, and finds its
 * numeric database id on first use. Its content key joins the pack's stack key with its own key.
 * Giving adds one unit through the player's collectible data once that data is loaded. getId tries
 * the saved id, then the service's start-up cache, then a SELECT, and as a last resort inserts a
 * row and reads the id again.
 */
package net.drasavel.bukkit.service.player.collectiables;

import java.util.Map;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.SQL;

import org.bukkit.inventory.ItemStack;
import org.jooq.Record;

public interface Collectiable extends Content {

    boolean canUse(Session session);

    Map<Collectiable, Integer> getCraft();

    ItemStack getIconGuiInCollectiableGui();

    String getCollectiableKey();

    CollectiablePack getPack();

    @Override
    default String getKey() {
        // For a pack whose getKey is "gems" and an item key "red", this gives
        // "collectiable_gems_red".
        return getPack().getStackKey() + "_" + getCollectiableKey();
    }

    @Override
    default void give(int playerId) {
        Session session = Session.getSession(playerId);
        if (session == null) {
            throw new UnsupportedOperationException("нельзя выдать эффект оффлайн игроку id " + playerId + ", content " + getName(Lang.RU));
        }
        // The increment runs inside the callback, so it applies only after the player's
        // collectible data is available.
        CollectiableService.getInstance().getMetadata(session, collectiablePlayer -> collectiablePlayer.giveCollectiable(this, 1));
    }

    void cacheId(int id);

    int getSavedId();

    void activate(Session session);

    default int getCacheOrLoadIdSync() {
        Integer cacheId = CollectiableService.getInstance().getCacheCollectiableIdOnStart(getCollectiableKey(), getPack().getId());
        if (cacheId != null)
            return cacheId;
        Record record = SQL.getJooq().fetchOne("SELECT `id` FROM `collectiables` WHERE `name`=? AND `pack_id`=?", getCollectiableKey(), getPack().getId());
        return record == null ? -1 : record.get("id", int.class);
    }

    default int getId() {
        int id = getSavedId();
        if (id == -1) {
            id = getCacheOrLoadIdSync();
            if (id == -1) {
                SQL.getJooq().execute("INSERT INTO `collectiables`(`name`, `pack_id`) VALUES (?,?)", getCollectiableKey(), getPack().getId());
                id = getCacheOrLoadIdSync();
            }
            cacheId(id);
        }
        return id;
    }

    String getTextGuiInCollectiableGui(Lang lang);

    String getCauseIfNotUse(Lang lang);
}
