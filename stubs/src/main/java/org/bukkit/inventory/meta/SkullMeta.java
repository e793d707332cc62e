// Stand-in for the Bukkit API (host server): SkullMeta, a player head's owner and profile.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    String getOwner();

    boolean hasOwner();

    boolean setOwner(String owner);

    void setPlayerProfile(PlayerProfile profile);

    PlayerProfile getPlayerProfile();

    OfflinePlayer getOwningPlayer();

    boolean setOwningPlayer(OfflinePlayer owner);

    @Override
    SkullMeta clone();
}
