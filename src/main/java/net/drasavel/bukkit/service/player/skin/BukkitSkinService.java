/*
 * At the asynchronous pre-login of a session, loads the player's skin from the core SkinService,
 * keeps it on the session as metadata "skin" and writes it into the login profile as the
 * "textures" property. At startup it registers the outgoing plugin channel "drasavel:skin-update"
 * for this plugin.
 */
package net.drasavel.bukkit.service.player.skin;

import com.destroystokyo.paper.profile.ProfileProperty;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.session.AsyncSessionPreLoginEvent;
import net.drasavel.core.api.Skin;
import net.drasavel.core.api.SkinService;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BukkitSkinService implements Listener {

    @Autowired
    private SkinService skinService;


    @PostConstruct
    public void init() {
        Bukkit.getMessenger().registerOutgoingPluginChannel(LibsPlugin.getInstance(), "drasavel:skin-update");
    }

    /**
     * MONITOR priority with ignoreCancelled means this runs after the other handlers, and not at
     * all if the login event was cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void on(AsyncSessionPreLoginEvent event) {
        Session session = event.getSession();
        Skin skin = skinService.loadSkin(session.getId());
        // SkinCommand later reads this "skin" entry as the player's current skin.
        session.setMetadata("skin", skin);
        event.getPlayerProfile().setProperty(new ProfileProperty("textures", skin.getValue(), skin.getSignature()));
        // The cache entry for this id is removed only after the skin is stored on both the session
        // and the profile.
        skinService.removeCache(session.getId());
    }


    public SkinService getSkinService() {
        return skinService;
    }

}
