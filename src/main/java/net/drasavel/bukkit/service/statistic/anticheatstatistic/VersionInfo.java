/*
 * Holds, for one client version, the ids of tracked sessions seen online during the current
 * statistics interval.
 */
package net.drasavel.bukkit.service.statistic.anticheatstatistic;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

@Data
public class VersionInfo {

    private int version;
    private Set<Integer> onlineSinceLastPush = new HashSet<>();

    public VersionInfo(int version) {
        this.version = version;
    }

}
