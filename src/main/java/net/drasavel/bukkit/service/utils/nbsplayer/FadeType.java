/*
 * Names the available fade curves; only a linear fade is defined here.
 */
package net.drasavel.bukkit.service.utils.nbsplayer;

public enum FadeType {
    FADE_LINEAR
}
