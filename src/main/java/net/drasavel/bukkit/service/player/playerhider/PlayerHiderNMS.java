/*
 * Operations PlayerHiderService calls to hide or show player other to player, with one
 * implementation chosen per server version by Spring profile.
 */
package net.drasavel.bukkit.service.player.playerhider;

import net.drasavel.bukkit.api.VersionDependent;

import org.bukkit.entity.Player;

@VersionDependent
public interface PlayerHiderNMS {

    void fixHidePlayerWithoutRemoveTab(Player player, Player other);

    void fixShowPlayerWithoutAddTab(Player player, Player other);

}
