/*
 * Version-specific hook for hiding one player from another.
 */
package net.drasavel.bukkit.service.utils.tabbar;

import net.drasavel.bukkit.api.VersionDependent;

import org.bukkit.entity.Player;

@VersionDependent
public interface TabBarNMS {

	void fixHidePlayer(Player first, Player second);

}
