/*
 * Shared do-nothing particle behavior, which Effect uses as its default particle.
 */
package net.drasavel.bukkit.arhitecture.effects.particlies;

public class NoParticles implements ParticleBehavior {

    private NoParticles() {
    }

    /**
     * volatile keeps the double-checked lazy creation in get() from handing out a half-built
     * instance.
     */
    private static volatile NoParticles instance;

    public static NoParticles get() {
        if (instance == null) {
            synchronized (NoParticles.class) {
                if (instance == null) {
                    instance = new NoParticles();
                }
            }
        }
        return instance;
    }

}
