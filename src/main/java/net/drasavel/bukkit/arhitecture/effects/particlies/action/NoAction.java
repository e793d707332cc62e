/*
 * Shared do-nothing action, used as GreenBoomParticle's default.
 */
package net.drasavel.bukkit.arhitecture.effects.particlies.action;

public class NoAction implements  ActionBehavior {

    private NoAction() {
    }

    private static volatile NoAction instance;

    /**
     * Double-checked locking: only the first caller that finds null inside the lock creates the
     * instance.
     */
    public static NoAction get() {
        if (instance == null) {
            synchronized (NoAction.class) {
                if (instance == null) {
                    instance = new NoAction();
                }
            }
        }
        return instance;
    }

}
