/*
 * Toggles a freeze on a named online player. Their walk and fly speeds are set to zero and a
 * "freeze-perm" flag is put on their session, or the defaults are restored and the flag removed.
 * FreezeService reads the same flag on join to reapply the freeze.
 */
package net.drasavel.bukkit.service.freeze;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;

import org.springframework.stereotype.Component;

@Component
public class FreezeCommand extends BukkitCommand {
    public FreezeCommand() {
        super("freeze", "drasavel.libs.command.freeze");
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();

        String freezePlayerName = event.arg(0);
        Session freezePlayer = Session.getSession(freezePlayerName);

        // When no session is found for the name, the command does nothing and sends no feedback.
        if (freezePlayer != null) {
            if (freezePlayer.hasMetadata("freeze-perm")) {
                // 0.2 and 0.1 are Bukkit's default walk and fly speeds; restoring them replaces
                // any custom speed the player had before the freeze.
                freezePlayer.getPlayer().setWalkSpeed(0.2f);
                freezePlayer.getPlayer().setFlySpeed(0.1f);

                freezePlayer.removeMetadata("freeze-perm");
                event.getSession().sendTranslation("freeze.char.player_unfreezed", "{player}", freezePlayerName);
            } else {
                // Zero walk and fly speeds stop the player's movement by walking and flying.
                freezePlayer.getPlayer().setWalkSpeed(0f);
                freezePlayer.getPlayer().setFlySpeed(0f);

                freezePlayer.setMetadata("freeze-perm", true);
                event.getSession().sendTranslation("freeze.char.player_freezed", "{player}", freezePlayerName);
            }
        }
    }
}
