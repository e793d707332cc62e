/*
 * Stores invite links in the invites_player table, with one row per invited player holding the
 * inviter's id and an active flag. Both players are paid once the invited player has enough
 * playtime. tryInvite inserts a row only if the invited player has none, so the first inviter
 * named is kept. tryGiveReward checks playtime on the calling thread and then runs the lookup and
 * payout on AsyncScheduler. A row whose flag is already 1 pays nothing, and the check runs on
 * every join and after every invite command.
 */
package net.drasavel.bukkit.service.marketing.inviteme;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.coins.DefaultCoinsService;
import net.drasavel.bukkit.service.statistic.featurestatistic.FeatureStatisticService;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.jooq.Record;
import org.springframework.stereotype.Service;

@Service
public class InviteMeService extends BukkitConfigurableService implements Listener {

	/**
	 * Fetched once, when the service object is constructed.
	 */
	private final DefaultCoinsService coinsService = DefaultCoinsService.getInstance();

	@Override
	public void afterConfigReload() {

	}

	public void tryInvite(int idInvite, Session invited) {
		// The lookup, insert, messages and statistic all run inside this scheduled task, not on
		// the caller's thread.
		AsyncScheduler.run(() -> {
			Record record = SQL.getJooq().fetchOne("SELECT * FROM invites_player WHERE invited_player_id=?",
					invited.getId());
			// An existing row means the player already named an inviter, so the call does nothing
			// and sends no message.
			if (record == null) {
				// New rows start with active = 0, which means the reward has not yet been paid.
				SQL.getJooq().execute("INSERT INTO invites_player (invited_player_id, player_id, active) VALUES (?, ?, 0)",
						invited.getId(), idInvite);
				invited.sendTranslation("inviteme.создано");
				Session inviteUser = Session.getSession(idInvite);
				if (inviteUser != null) {
					inviteUser.sendTranslation("inviteme.вас.выбрали", "{name}", invited.getDisplayName());
				}
				FeatureStatisticService.getInstance().saveFeatureStatistic(invited.getId(), "inviteme_create",
						ServerUtils.CURRENT_SERVER_NAME, "invite");
			}
		});

	}

	public boolean tryGiveReward(Session invited, boolean informationPlayerAboutInviteStatus){
		// 10800 seconds is three hours online. Below that the method returns false at once and
		// schedules nothing.
		if(invited.getPlayerData().getSecondsOnline() >= 10800){
			AsyncScheduler.run(() -> {
				Record record = SQL.getJooq().fetchOne("SELECT * FROM invites_player WHERE invited_player_id=?",
						invited.getId());
				if (record != null) {
					int active = record.get("active", int.class);
					// The row is set to active = 1 before the inviter lookup. The 250 gold goes to each
					// side by player id; the inviter is told only if they have a session here.
					if(active != 1) {
						SQL.getJooq().execute("UPDATE invites_player SET active=1 WHERE invited_player_id=?", invited.getId());
						int idInvite = SQL.getJooq().fetchOne("SELECT `player_id` FROM invites_player WHERE invited_player_id=?",
								invited.getId()).get("player_id", int.class);
						Session inviteUser = Session.getSession(idInvite);
						coinsService.addCoins(idInvite, "gold", 250);
						if (inviteUser != null) {
							inviteUser.sendTranslation("inviteme.награда.получена.приглосивший");
						}
						coinsService.addCoins(invited.getId(), "gold", 250);
						invited.sendTranslation("inviteme.награда.получена.приглошенный");
					} else if(informationPlayerAboutInviteStatus) invited.sendTranslation("inviteme.награда_уже_получена");
				}
			});
			// true only means the playtime threshold is met and the check has been scheduled, not
			// that a reward was paid.
			return true;
		} else {
			return false;
		}
	}

	@PostConstruct
	private void onEnable() {
	}

	@PreDestroy
	public void onDisable() {
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event){
		Session user = Session.getSession(event.getPlayer());
		// Passing false suppresses the already-received message, so returning players aren't told
		// again on every join.
		tryGiveReward(user, false);
	}
}
