// Stand-in for NoCheatPlus: NCPHookManager, the registered hooks by id and check type.
package fr.neatmonster.nocheatplus.hooks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fr.neatmonster.nocheatplus.checks.CheckType;

public final class NCPHookManager {
    private static final Map<Integer, NCPHook> hooks = new LinkedHashMap<>();
    private static final Map<Integer, CheckType> types = new LinkedHashMap<>();
    private static int nextId = 1;

    private NCPHookManager() {
    }

    public static synchronized Integer addHook(CheckType checkType, NCPHook hook) {
        int id = nextId++;
        hooks.put(id, hook);
        types.put(id, checkType);
        return id;
    }

    public static synchronized NCPHook removeHook(int hookId) {
        types.remove(hookId);
        return hooks.remove(hookId);
    }

    public static synchronized List<NCPHook> getHooksByType(CheckType checkType) {
        List<NCPHook> result = new ArrayList<>();
        types.forEach((id, type) -> {
            if (type == CheckType.ALL || type == checkType) {
                result.add(hooks.get(id));
            }
        });
        return result;
    }
}
