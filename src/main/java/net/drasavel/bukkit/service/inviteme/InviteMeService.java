/*
 * Keeps one invites_player row per invited player, linking them to their inviter, and pays 250
 * gold to both once the invited player reaches 18000 seconds online. tryInvite inserts the row
 * with active 0. tryGiveReward, called from the command and on each join, sets active to 1 and
 * adds the coins only when active was not already 1. All database work runs on AsyncScheduler, so
 * callers never see its outcome.
 */
package net.drasavel.bukkit.service.inviteme;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.coins.DefaultCoinsService;
import net.drasavel.bukkit.service.featurestatistic.FeatureStatisticService;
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
    private final DefaultCoinsService coinsService = DefaultCoinsService.getInstance();

    @Override
    public void afterConfigReload() {


    }

    /**
     * Does nothing if the invited player already has a row, so the first inviter named is kept. A
     * new row starts inactive, both players are told, and a feature statistic is saved.
     */
    public void tryInvite(int idInvite, Session invited) {
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne("SELECT * FROM invites_player WHERE invited_player_id=?", invited.getId());

            if(record == null) {
                SQL.getJooq().execute("INSERT INTO invites_player (invited_player_id, player_id, active) VALUES (?, ?, 0)", invited.getId(), idInvite);
                invited.sendTranslation("inviteme.создано");
                Session inviteUser = Session.getSession(idInvite);
                if(inviteUser != null)
                        inviteUser.sendTranslation("inviteme.вас.выбрали", "{name}", invited.getDisplayName());

                FeatureStatisticService.getInstance().saveFeatureStatistic(invited.getId(), "inviteme_create", ServerUtils.CURRENT_SERVER_NAME, "invite");
            }
        });
    }

    /**
     * Returns only whether the online-time check passed, before the async part has read the row,
     * so true does not mean a reward was paid. For example, 17999 seconds returns false at once,
     * while 18000 returns true and schedules the lookup.
     */
    public boolean tryGiveReward(Session invited, boolean informationPlayerAboutInviteStatus) {
        if(invited.getPlayerData().getSecondsOnline() >= 18000) {
            AsyncScheduler.run(() -> {
                Record record = SQL.getJooq().fetchOne("SELECT * FROM invites_player WHERE invited_player_id=?", invited.getId());

                // No row means the player never named an inviter, and nothing is sent.
                if(record != null) {
                    int active = record.get("active", int.class);
                    if(active != 1) {
                        SQL.getJooq().execute("UPDATE invites_player SET active=1 WHERE invited_player_id=?", invited.getId());
                        int idInvite = SQL.getJooq().fetchOne("SELECT `player_id` FROM invites_player WHERE invited_player_id=?", invited.getId()).get("player_id", int.class);
                        Session inviteUser = Session.getSession(idInvite);
                        // The 250 gold each is added by player id; the inviter is told only when
                        // they have a session on this server.
                        coinsService.addCoins(idInvite, "gold", 250);
                        if(inviteUser != null) {
                            inviteUser.sendTranslation("inviteme.награда.получена.пригласивший");
                        }
                        coinsService.addCoins(invited.getId(), "gold", 250);
                        invited.sendTranslation("inviteme.награда.получена.приглошенный");

                    } else {
                        // The join handler passes false, so already-rewarded players are not told
                        // again at every login.
                        if (informationPlayerAboutInviteStatus)
                            invited.sendTranslation("inviteme.награда_уже_получена");

                    }

                }
            });
            return true;
        }
        return false;
    }


    @PostConstruct
    private void onEnable() {

    }

    @PreDestroy
    public void onDisable() {

    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
       // Each join retries the reward, so an invited player who has reached the online time is
       // paid at a later login without running the command again.
       Session user = Session.getSession(event.getPlayer());
       tryGiveReward(user, false);
    }

}
