// Stand-in for the Matrix anti-cheat API: HackType, the kinds of cheats it reports.
package me.rerere.matrix.api;

public enum HackType {
    KILLAURA,
    HITBOX,
    MOVE,
    FLY,
    SPEED,
    VELOCITY,
    BLOCK,
    INTERACT,
    CHAT,
    BADPACKETS,
    AUTOCLICKER,
    PHASE
}
