/*
 * Watches permission changes and, when a player with a session here lacks the configured
 * permission, publishes a connect request on Redis naming the hub server. The permission comes
 * from the service config at startup and is read again after each config reload, so a value given
 * to setPerm lasts only until the next reload.
 */
package net.drasavel.bukkit.service.utils.whitelist;

import it.unimi.dsi.fastutil.ints.IntSets;

import java.util.Collections;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.PermissionPlayerChangeEvent;
import net.drasavel.core.api.PlayerConnectPacket;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.RegexProfile;
import net.maxim724.event.api.method.Subscribe;

import org.bukkit.event.Listener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile("build.*")
@Service
public class WhitelistService extends ConfigurableService implements Listener {

    private String perm;

    @Autowired
    private BukkitServerService serverService;

    /**
     * A reload runs the shutdown step and then the startup step, so onDisable's teardown happens
     * before the permission is fetched again.
     */
    @Override
    public void afterConfigReload() {
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        // Reads key permission, with null when the config has no value.
        this.perm = getConfig().getOrSet("permission", null);
    }

    @PreDestroy
    public void onDisable() {
        BukkitUtils.disablePackage(this);
    }

    public void setPerm(String perm) {
        this.perm = perm;
    }

    @Subscribe
    public void on(PermissionPlayerChangeEvent event) {
        // Events for players with no session are ignored.
        final Session session = Session.getSession(event.getPlayerId());
        if (session != null && !session.hasPermission(perm)) {
            final PlayerConnectPacket playerConnectPacket = new PlayerConnectPacket(IntSets.singleton(session.getId()), Collections.singleton(this.serverService.getHub().getName()));
            // The Redis publish is handed to the async scheduler so it does not run on the calling
            // thread.
            AsyncScheduler.run(() -> Redis.getJedis().publish(PlayerConnectPacket.CHANNEL, playerConnectPacket.serialize()));
        }
    }

}
