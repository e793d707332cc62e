/*
 * Particle behavior holding one action, which starts as the shared NoAction singleton and has no
 * setter here.
 */
package net.drasavel.bukkit.arhitecture.effects.particlies;

import net.drasavel.bukkit.arhitecture.effects.particlies.action.ActionBehavior;
import net.drasavel.bukkit.arhitecture.effects.particlies.action.NoAction;

public class GreenBoomParticle implements ParticleBehavior {

    private ActionBehavior action = NoAction.get();

}
