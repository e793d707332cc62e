/*
 * Holds one player's lobby-effect state: the selected entry, the running Effect, the id read from
 * the database, and whether a selection was made. get looks up this state in session metadata
 * under "effect_user", giving a loader that builds a new instance on AsyncScheduler, reads the
 * stored id and passes it on; the consumer is wrapped by BukkitUtils.primaryThread.
 * setActiveEffect starts, switches or toggles off effects, and save writes the selection back only
 * when it differs from what was loaded.
 */
package net.drasavel.bukkit.service.player.lobbyeffect;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.effect.effects.Effect;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

public class HubEffectPlayer {

    /**
     * -1 means no stored id was loaded; otherwise it holds the positive id read from the database.
     */
    private int effectIdLoad = -1;
    private CollectiableEffect activeCollectiable;
    /**
     * Set on every setActiveEffect call, even ones that change nothing, so save can skip players
     * who never chose anything.
     */
    private boolean selectionChanged;
    private Effect activeEffect;
    private final Session session;

    public HubEffectPlayer(Session session) {
        this.session = session;
    }

    public static void get(Session session, Consumer<HubEffectPlayer> consumer) {
        session.getMetadata("effect_user", BukkitUtils.primaryThread(consumer), load -> AsyncScheduler.run(() -> {
            HubEffectPlayer effectSession = new HubEffectPlayer(session);
            effectSession.loadEffectSync();
            load.accept(effectSession);
        }));
    }

    public void loadEffectSync() {
        // Blocking query; get runs it inside the AsyncScheduler loader.
        Record record = SQL.getJooq().fetchOne("SELECT `last_effect_id` FROM `player_effect_data` WHERE `player_id`=?", session.getId());
        if (record != null) {
            int effectId = record.get("last_effect_id", int.class);
            // Only positive ids are restored; zero or a negative value leaves effectIdLoad at -1.
            if (effectId > 0) {
                effectIdLoad = effectId;
                // The restore runs three seconds later, guarded by session::isActive, with no chat
                // message. It also sets selectionChanged, but save then finds the id unchanged and
                // writes nothing.
                Scheduler.create(() -> setActiveEffect(LobbyEffectService.getInstance().getEffectCollectiableById(effectId), false)).predicate(session::isActive).later(3, TimeUnit.SECONDS);
            }
        }
    }

    CollectiableEffect getActiveCollectiableEffect() {
        return this.activeCollectiable;
    }

    Effect getActiveEffect() {
        return activeEffect;
    }

    /**
     * Null input only sets the flag. The entry already active is stopped and cleared, and the stop
     * message is sent whatever message says. Any other entry unregisters the old Effect and starts
     * the new one; on the first choice activeEffect is still null.
     */
    public void setActiveEffect(CollectiableEffect collectiableEffect, Boolean message) {
        selectionChanged = true;
        Boolean stopOldEffect = false;
        if (collectiableEffect != null) {
            if (collectiableEffect.equals(this.activeCollectiable)) {
                stopOldEffect = true;
            }
        }
        if (collectiableEffect != null && !stopOldEffect) {
            activeCollectiable = collectiableEffect;
            LobbyEffectService.getInstance().getEffectService().unregisterEffectByPlayer(session, activeEffect);
            activeEffect = collectiableEffect.getEffectType().play(session);
            if (message) {
                session.sendTranslation("выбран_эффект", "{name}", collectiableEffect.getName(session.getLang()));
            }
        } else if (stopOldEffect) {
            LobbyEffectService.getInstance().getEffectService().unregisterEffectByPlayer(session, activeEffect);
            activeEffect = null;
            activeCollectiable = null;
            session.sendTranslation("эффект_остановлен");
        }

    }

    public Session getSession() {
        return session;
    }

    public void save() {
        // The selection was never set in this session, or nothing was stored and nothing is
        // selected, so there is nothing to write.
        if (!selectionChanged || (effectIdLoad == -1 && activeCollectiable == null)) {
            return;
        }

        // The selection equals what was loaded, e.g. loaded 5 and still 5, so the row is already
        // current.
        if (activeCollectiable != null && effectIdLoad == activeCollectiable.getId()) {
            return;
        }

        // Writes null when the selection was cleared, e.g. loaded 5 then stopped; the ON DUPLICATE
        // KEY clause updates the player's existing row instead of adding another.
        AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO `player_effect_data` (`player_id`,`last_effect_id`) VALUES (?,?) ON DUPLICATE KEY UPDATE `last_effect_id`=VALUES(`last_effect_id`)", session.getId(), activeCollectiable == null ? null : activeCollectiable.getId()));
    }


}
