/*
 * For the v1_16_R1 profile, stores a Session on a player by replacing the entity's abilities with
 * a v1_16_R1_PlayerAbilitiesContainer built from the old abilities and the session. Lookup returns
 * that session only when the abilities are still that container.
 */
package net.drasavel.bukkit.service.player.session;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.util.MyObject;
import net.minecraft.server.v1_16_R1.EntityPlayer;

import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_16_R1")
@Component
public class v1_16_R1_SessionNMS implements SessionNMS {

    /**
     * The cast assumes a CraftPlayer, unlike getInjectedSession, which checks the type and returns
     * null otherwise.
     */
    @Override
    public void injectSession(Player player, Session session) {
        // The handle's current abilities are read before the swap and passed to the new container
        // together with the session.
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // the abilities field is replaced via reflection
        MyObject.wrap(entityPlayer).setField("abilities", new v1_16_R1_PlayerAbilitiesContainer(entityPlayer.abilities, session));
    }

    @Override
    public Session getInjectedSession(Player player) {
        if (player instanceof CraftPlayer) {
            EntityPlayer ep = ((CraftPlayer) player).getHandle();
            // Players whose abilities were never swapped by injectSession yield null here.
            return ep.abilities instanceof v1_16_R1_PlayerAbilitiesContainer ? ((v1_16_R1_PlayerAbilitiesContainer) ep.abilities).getSession() : null;
        } else {
            return null;
        }
    }

}
