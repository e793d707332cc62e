/*
 * Effect pairing a GreenBoomParticle with a SuccessSound; each construction makes fresh objects,
 * set through the base class setters.
 */
package net.drasavel.bukkit.arhitecture.effects;

import net.drasavel.bukkit.arhitecture.effects.particlies.GreenBoomParticle;
import net.drasavel.bukkit.arhitecture.effects.sound.SuccessSound;

public class SuccessEffect extends Effect implements EffectBehavior {

    public SuccessEffect() {
        this.setParticle(new GreenBoomParticle());
        this.setSound(new SuccessSound());
    }

}
