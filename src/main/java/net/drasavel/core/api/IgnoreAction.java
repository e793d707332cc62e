package net.drasavel.core.api;

/**
 * What an {@link IgnorePacket} does to the player's ignore list.
 */
public enum IgnoreAction {
    IGNORE_ADD,
    IGNORE_REMOVE,
    IGNORE_CLEAR,
    IGNORE_UPDATE
}
