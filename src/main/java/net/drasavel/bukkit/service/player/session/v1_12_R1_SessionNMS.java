/*
 * For the v1_12_R1 profile, stores a Session on a player by replacing the entity's abilities with
 * a container that holds it. Reading it back checks whether the abilities are that container.
 */
package net.drasavel.bukkit.service.player.session;

import net.drasavel.bukkit.api.player.Session;
import net.minecraft.server.v1_12_R1.EntityPlayer;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_12_R1")
@Component
public class v1_12_R1_SessionNMS implements SessionNMS {

    /**
     * The cast assumes a CraftPlayer, whereas getInjectedSession returns null for other Player
     * types.
     */
    @Override
    public void injectSession(Player player, Session session) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The container is built from the current abilities, so the player's flags and speeds
        // survive the swap.
        entityPlayer.abilities = new v1_12_R1_PlayerAbilitiesContainer(entityPlayer.abilities, session);
    }

    @Override
    public Session getInjectedSession(Player player) {
        if (player instanceof CraftPlayer) {
            EntityPlayer ep = ((CraftPlayer) player).getHandle();
            // Null when the abilities were never swapped, or when the abilities object is no
            // longer the container.
            return ep.abilities instanceof v1_12_R1_PlayerAbilitiesContainer ? ((v1_12_R1_PlayerAbilitiesContainer) ep.abilities).getSession(): null;
        } else {
            return null;
        }
    }

}
