/*
 * Abstract base holding one particle behavior and one sound behavior, each replaceable through its
 * setter.
 */
package net.drasavel.bukkit.arhitecture.effects;

import net.drasavel.bukkit.arhitecture.effects.particlies.NoParticles;
import net.drasavel.bukkit.arhitecture.effects.particlies.ParticleBehavior;
import net.drasavel.bukkit.arhitecture.effects.sound.NoSounds;
import net.drasavel.bukkit.arhitecture.effects.sound.SoundBehavior;

public abstract class Effect {

    public void setParticle(ParticleBehavior particle) {
        this.particle = particle;
    }

    /**
     * Defaults to the shared no-op singleton, so a subclass that sets nothing still holds a
     * non-null value.
     */
    protected ParticleBehavior particle = NoParticles.get();
    public void setSound(SoundBehavior sound) {
        this.sound = sound;
    }

    protected SoundBehavior sound = NoSounds.get();

}
