/*
 * Handles the inviteme command (alias ime). The sender is the invited player and names their
 * inviter. The command records that link through InviteMeService and tries the reward at once,
 * telling the sender if they do not yet have enough online time.
 */
package net.drasavel.bukkit.service.inviteme;

import java.util.List;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandInviteMe extends BukkitCommand {
    @Autowired
    private InviteMeService moduleInviteMe;
    public CommandInviteMe() {
        super("inviteme", "drasavel.libs.command.inviteme", "ime");
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        event.requireSize(1);

        // Both names are lower-cased, so naming yourself in any letter case is refused before any
        // player lookup.
        if (event.getSession().getName().toLowerCase().equals(event.arg(0).toLowerCase())) {
            event.getSession().sendTranslation("inviteme.нельзя.указывать.себя");
        } else {
            // A null result sends a message with the typed name put in for {invitename}. Otherwise
            // the found id is the inviter passed to tryInvite.
            event.getPlayerData(event.arg(0), false, playerId -> {
                if(playerId == null) {
                    event.getSession().sendTranslation("inviteme.нет.игрока", "{invitename}", event.arg(0));
                } else {
                    moduleInviteMe.tryInvite(playerId.getId(), event.getSession());

                    // False only means the sender has under 18000 seconds online. The reward
                    // itself is checked and paid later, on another thread.
                    if( ! moduleInviteMe.tryGiveReward(event.getSession(), true)) {
                        event.getSession().sendTranslation("inviteme.нет.уровня");
                    }
                }
            });
        }
    }

    @Override
    public List<String> tab(CommandEvent event) {
        return null;
    }
}
