/*
 * Action behavior with no members of its own.
 */
package net.drasavel.bukkit.arhitecture.effects.particlies.action;

public class BoomAction implements ActionBehavior {

}
