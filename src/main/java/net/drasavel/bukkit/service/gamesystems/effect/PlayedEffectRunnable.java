/*
 * Advances every registered effect one step per run. Effects whose apply() returns true get
 * playNextTick(). The rest are collected and unregistered from the client entity service once the
 * pass ends.
 */
package net.drasavel.bukkit.service.gamesystems.effect;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.service.gamesystems.effect.effects.Effect;

public class PlayedEffectRunnable implements Runnable {

    private final EffectService effectService;
    private final ClientEntityService clientEntityService;

    public PlayedEffectRunnable(EffectService effectService, ClientEntityService clientEntityService) {
        this.effectService = effectService;
        this.clientEntityService = clientEntityService;
    }

    @Override
    public void run() {
        List<Effect> remove = new LinkedList<>();
        effectService.getEffects().forEach((effect) -> {
            if (effect.apply()) {
                effect.playNextTick();
            } else {
                remove.add(effect);
            }
        });
        // Unregistering waits until forEach has finished, so the effect collection is not changed
        // while it is being walked.
        for (Effect effect : remove) {
            clientEntityService.unregisterClientEntity(effect);
        }
    }

}
