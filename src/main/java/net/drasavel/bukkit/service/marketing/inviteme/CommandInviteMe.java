/*
 * Handles the inviteme command (alias ime), which lets a player name who invited them. It requires
 * one argument and refuses the sender's own name, compared without case. It then looks up the
 * named player's data and, if that player is found, records the invite and at once tries the
 * playtime reward.
 */
package net.drasavel.bukkit.service.marketing.inviteme;

import java.util.List;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;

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

		//проверка аргументы
		event.requireSize(1);
		// Lower-casing both names means "Steve" and "steve" count as the same player.
		if(!event.getSession().getName().toLowerCase().equals(event.arg(0).toLowerCase())) {
			event.getPlayerData(event.arg(0), false, playerData -> {
				if(playerData == null){
					event.getSession().sendTranslation("inviteme.нет.игрока", "{invitename}", event.arg(0));
					return;
				}
				moduleInviteMe.tryInvite(playerData.getId(), event.getSession());
				// tryGiveReward returns false only when the sender has under 10800 seconds online,
				// and in that case this translation is sent.
				if(!moduleInviteMe.tryGiveReward(event.getSession(), true)) {
					event.getSession().sendTranslation("inviteme.нет.уровня");
				}
			});
		} else event.getSession().sendTranslation("inviteme.нельзя.указывать.себя");
	}

	@Override
	public List<String> tab(CommandEvent event) {
		return null;
	}

}
