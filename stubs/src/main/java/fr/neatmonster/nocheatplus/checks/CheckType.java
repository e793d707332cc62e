// Stand-in for NoCheatPlus: CheckType, the kinds of checks (ALL covers every one).
package fr.neatmonster.nocheatplus.checks;

public enum CheckType {
    ALL,
    BLOCKBREAK,
    BLOCKINTERACT,
    BLOCKPLACE,
    CHAT,
    COMBINED,
    FIGHT,
    INVENTORY,
    MOVING,
    NET
}
