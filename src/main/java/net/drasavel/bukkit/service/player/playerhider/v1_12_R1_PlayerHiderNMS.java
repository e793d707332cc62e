/*
 * PlayerHiderNMS for the v1_12_R1 server, active only under that Spring profile. Each method
 * clears flags on the other player's server handle, makes the Bukkit hide or show call, and then
 * restores the saved values. The call therefore sees those flags as false, while the handle keeps
 * its real state afterwards.
 */
package net.drasavel.bukkit.service.player.playerhider;

import net.minecraft.server.v1_12_R1.EntityPlayer;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_12_R1")
@Component
public class v1_12_R1_PlayerHiderNMS implements PlayerHiderNMS {

    @Override
    public void fixHidePlayerWithoutRemoveTab(Player player, Player other) {
        EntityPlayer handle = ((CraftPlayer) other).getHandle();
        boolean joining = handle.joining;
        boolean sentListPacket = handle.sentListPacket;
        // Hiding clears both sentListPacket and joining, while showing clears only sentListPacket.
        // The values are saved first so they can be put back exactly.
        handle.sentListPacket = false;
        handle.joining = false;
        player.hidePlayer(other);
        handle.joining = joining;
        handle.sentListPacket = sentListPacket;
    }

    @Override
    public void fixShowPlayerWithoutAddTab(Player player, Player other) {
        EntityPlayer handle = ((CraftPlayer) other).getHandle();
        boolean sentListPacket = handle.sentListPacket;
        handle.sentListPacket = false;
        player.showPlayer(other);
        handle.sentListPacket = sentListPacket;
    }

}
