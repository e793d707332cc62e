/*
 * Shared do-nothing effect, created lazily once and returned by get().
 */
package net.drasavel.bukkit.arhitecture.effects;

public class NoEffects extends Effect implements EffectBehavior {

    private NoEffects() {
    }

    /**
     * volatile lets the unsynchronized first null check see a fully built instance.
     */
    private static volatile NoEffects instance;

    public static NoEffects get() {
        if (instance == null) {
            synchronized (NoEffects.class) {
                if (instance == null) {
                    instance = new NoEffects();
                }
            }
        }
        return instance;
    }

}
