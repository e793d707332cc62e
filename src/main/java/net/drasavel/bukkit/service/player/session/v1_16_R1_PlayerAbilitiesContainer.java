package net.drasavel.bukkit.service.player.session;

import net.drasavel.bukkit.api.player.Session;
import net.minecraft.server.v1_16_R1.PlayerAbilities;

/**
 * Stands in for the player's abilities object so the Session is carried on the server entity
 * itself and can be found again from the Player.
 */
public class v1_16_R1_PlayerAbilitiesContainer extends PlayerAbilities {

    private final Session session;

    public v1_16_R1_PlayerAbilitiesContainer(PlayerAbilities pa, Session session) {
        this.session = session;

        // Every ability field is copied so that swapping in this object keeps the player's current
        // flight, build and speed state.
        isInvulnerable = pa.isInvulnerable;
        isFlying = pa.isFlying;
        canFly = pa.canFly;
        canInstantlyBuild = pa.canInstantlyBuild;
        mayBuild = pa.mayBuild;
        flySpeed = pa.flySpeed;
        walkSpeed = pa.walkSpeed;
    }

    public Session getSession() {
        return session;
    }
}
