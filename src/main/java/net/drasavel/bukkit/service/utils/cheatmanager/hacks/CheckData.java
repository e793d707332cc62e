package net.drasavel.bukkit.service.utils.cheatmanager.hacks;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CheckData {
    public static Check UNKNOWN;
    private static Map<String, Check> byName;
    private static Map<Integer, Check> byId;

    /**
     * New maps are built first and then swapped in. For a repeated name or id, the last check
     * iterated wins. UNKNOWN becomes null if no check is named "UNKNOWN".
     */
    public static void refill(Set<Check> checks) {
        final HashMap<String, Check> bn = new HashMap<>();
        final HashMap<Integer, Check> bi = new HashMap<>();

        for (Check check : checks) {
            bn.put(check.getName(), check);
            bi.put(check.getId(), check);
        }

        byName = bn;
        byId = bi;
        UNKNOWN = byName.get("UNKNOWN");
    }

    /**
     * Before the first refill the maps are null, so every lookup throws NullPointerException.
     */
    public static boolean contains(String name) {
        return byName.containsKey(name);
    }

    /**
     * A name that isn't found falls back to UNKNOWN.
     */
    public static Check getByName(String name) {
        return byName.getOrDefault(name, UNKNOWN);
    }

    public static Check getById(int id) {
        return byId.getOrDefault(id, UNKNOWN);
    }
}
