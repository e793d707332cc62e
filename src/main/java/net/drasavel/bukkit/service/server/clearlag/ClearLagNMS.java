/*
 * Per-server-version source of the server's one-minute average ticks per second.
 */
package net.drasavel.bukkit.service.server.clearlag;

import net.drasavel.bukkit.api.VersionDependent;

@VersionDependent
public interface ClearLagNMS {
    double getTPSLast1Min();
}
