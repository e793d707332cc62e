/*
 * Lets GUI parts refresh their displayed state from a given stand.
 */
package net.drasavel.bukkit.service.gamesystems.model.created.gui.stand;

import net.drasavel.bukkit.service.gamesystems.model.Stand;

public interface Update
{
    void load(Stand stand);
}
