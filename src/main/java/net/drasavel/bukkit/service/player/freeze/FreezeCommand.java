/*
 * Toggles a movement freeze on the player named by the first argument. Freezing sets walk and fly
 * speed to zero and sets the "freeze-perm" session flag, and running the command again restores
 * the speeds and clears the flag. The sender must be a player, and a name with no session does
 * nothing.
 */
package net.drasavel.bukkit.service.player.freeze;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;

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
        if (freezePlayer != null) {
            // The flag alone decides which way the toggle goes. FreezeService reads the same flag
            // at join, so a freeze set without it would not survive a reconnect.
            if (freezePlayer.hasMetadata("freeze-perm")) {
                // 0.2 and 0.1 are the same speeds FreezeService gives at join to unfrozen players
                // without the speed permission.
                freezePlayer.getPlayer().setWalkSpeed(0.2F);
                freezePlayer.getPlayer().setFlySpeed(0.1F);
                freezePlayer.removeMetadata("freeze-perm");
                event.getSession().sendTranslation("freeze.char.player_unfreezed", "{player}", freezePlayerName);
            } else {
                freezePlayer.getPlayer().setWalkSpeed(0F);
                freezePlayer.getPlayer().setFlySpeed(0F);
                freezePlayer.setMetadata("freeze-perm", true);
                event.getSession().sendTranslation("freeze.char.player_freezed", "{player}", freezePlayerName);
            }
        }
    }

}
