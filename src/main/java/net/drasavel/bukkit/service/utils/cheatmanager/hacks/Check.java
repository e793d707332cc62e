package net.drasavel.bukkit.service.utils.cheatmanager.hacks;

public class Check {

	private final int id;
	private final String name;
	private final CheckType type;
	private final int threshold;
    private final double multiplier;

	/**
	 * The int type goes through CheckType.getById, so 0 or an out-of-range value becomes UNKNOWN.
	 */
	public Check(int id, String name, int type, int threshold, double multiplier) {
        this(id, name, CheckType.getById(type), threshold, multiplier);
    }

	public Check(int id, String name, CheckType type, int threshold, double multiplier) {

		this.id = id;
		this.name = name;
		this.type = type;
		this.threshold = threshold;
        this.multiplier = multiplier;

	}
	public int getId() { return id; }
	public String getName() { return name; }
	public CheckType getType() { return type; }
	public int getThreshold() { return threshold; }
    public double getMultiplier() { return multiplier; }


	/**
	 * The hash is the id itself.
	 */
	@Override
	public int hashCode() {
		return id;
	}

}
