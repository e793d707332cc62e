package net.drasavel.bukkit.service.utils.cheatmanager.hacks;

public enum CheckType {
	UNKNOWN,
	COMBAT,
	BLOCKS,
	MOVEMENT,
	PLAYER,
	NET,
    AFK;

    /**
     * Cached because values() returns a fresh copy on every call.
     */
    private final static CheckType[] values = values();

	/**
	 * 0 and out-of-range ids map to UNKNOWN; for example, 3 gives MOVEMENT.
	 */
	public static CheckType getById(int id) {
		return (id > 0 && id < values.length) ? values[id] : UNKNOWN;
    }

    public byte getId() {
        return (byte) ordinal();
    }
}
