/*
 * Converts one row of the `servers` table into a BukkitServer, reading the id, name and
 * display_name columns by name, so any query selecting those columns can use it.
 */
package net.drasavel.core.service.bukkitserver;

import net.drasavel.core.api.BukkitServer;

import org.jooq.Record;

public final class BukkitServerUtils {

    private BukkitServerUtils() {
    }

    /** A `servers` row; a null display name shows the name. */
    public static BukkitServer fromRecord(Record record) {
        String name = record.get("name", String.class);
        String displayName = record.get("display_name", String.class);
        return new BukkitServer(record.get("id", int.class), name, displayName == null ? name : displayName);
    }
}
