package net.drasavel.bukkit.service.utils.cheatmanager;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One row of `cheatmanager_vls`: a failed check (hack is the check id) of a player on a server,
 * at time in epoch milliseconds.
 */
@Getter
@AllArgsConstructor
public class Violation {
    private final int id;
    private final int sessionId;
    private final int hack;
    private final String server;
    private final long time;
}
