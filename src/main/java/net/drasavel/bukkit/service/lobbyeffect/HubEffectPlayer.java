/*
 * Keeps a player's lobby-effect selection for a session and stores it in the player_effect_data
 * table. get creates and caches one instance per session, loading the last saved effect id through
 * the async scheduler. The saved effect is then reapplied three seconds later if the session is
 * still active. setActiveEffect starts, replaces or stops the effect through the effect service,
 * and save writes the selection back under the conditions it checks.
 */
package net.drasavel.bukkit.service.lobbyeffect;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.effect.effects.Effect;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

public class HubEffectPlayer {

    /**
     * The id read at load, or -1 if none was stored or it was not positive; save compares against
     * it.
     */
    private int effectIdLoad = -1;
    private CollectiableEffect activeCollectiable;
    /**
     * Set by every setActiveEffect call, including the delayed one made at load, and never
     * cleared.
     */
    private boolean selectionChanged;
    private Effect activeEffect;
    private final Session session;

    public HubEffectPlayer(Session session) {
        this.session = session;
    }

    // Cached in session metadata; loaded asynchronously on first access, consumer runs on the main thread
    public static void get(Session session, Consumer<HubEffectPlayer> consumer) {
        session.getMetadata("effect_user", BukkitUtils.primaryThread(consumer), load -> AsyncScheduler.run(() -> {
            HubEffectPlayer effectSession = new HubEffectPlayer(session);
            effectSession.loadEffectSync();
            load.accept(effectSession);
        }));
    }

    public void loadEffectSync() {
        Record record = SQL.getJooq().fetchOne("SELECT `last_effect_id` FROM `player_effect_data` WHERE `player_id`=?", session.getId());
        if (record != null) {
            int effectId = record.get("last_effect_id", int.class);
            // Only a positive id counts as a saved effect.
            if (effectId > 0) {
                effectIdLoad = effectId;
                // The reapply passes false, so no selection message is sent; if the id lookup
                // gives null, setActiveEffect changes only the selection flag.
                Scheduler.create(() ->
                        setActiveEffect(LobbyEffectService.getInstance().getEffectCollectiableById(effectId), false)
                ).predicate(session::isActive).later(3L, TimeUnit.SECONDS);
            }
        }
    }

    CollectiableEffect getActiveCollectiableEffect() {
        return activeCollectiable;
    }

    Effect getActiveEffect() {
        return activeEffect;
    }

    // Selecting the currently active effect again stops it
    public void setActiveEffect(CollectiableEffect collectiableEffect, Boolean message) {
        selectionChanged = true;
        boolean stopOldEffect = false;

        if (collectiableEffect != null && collectiableEffect.equals(activeCollectiable)) {
            stopOldEffect = true;
        }

        if (collectiableEffect != null && !stopOldEffect) {
            activeCollectiable = collectiableEffect;
            // The old effect is unregistered before the new one is played.
            LobbyEffectService.getInstance().getEffectService().unregisterEffectByPlayer(session, activeEffect);
            activeEffect = collectiableEffect.getEffectType().play(session);
            if (message) session.sendTranslation("выбран_эффект", "{name}", collectiableEffect.getName(session.getLang()));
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

    /**
     * Skips writing when the selection was never set in this session, when nothing was loaded and
     * nothing is active, or when the active effect has the loaded id. A cleared effect is stored as
     * NULL.
     */
    public void save() {
        if (!selectionChanged || (effectIdLoad == -1 && activeCollectiable == null)) return;
        // For example, with loaded id 5 and an active effect with id 5 this returns; with loaded
        // id 5 and a cleared selection it goes on and writes NULL.
        if (activeCollectiable != null && effectIdLoad == activeCollectiable.getId()) return;

        // The lambda reads activeCollectiable when it runs, not when save is called.
        AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO `player_effect_data` (`player_id`,`last_effect_id`) VALUES (?,?) ON DUPLICATE KEY UPDATE `last_effect_id`=VALUES(`last_effect_id`)",
                session.getId(), activeCollectiable == null ? null : activeCollectiable.getId()));

    }

}
