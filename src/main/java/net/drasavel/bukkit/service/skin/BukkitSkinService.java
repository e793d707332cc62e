/*
 * Loads each joining player's skin during async pre-login, keeps it in session metadata under
 * "skin", and writes it as the profile's "textures" property so the player joins already wearing
 * it. On startup it registers the outgoing plugin channel drasavel:skin-update.
 */
package net.drasavel.bukkit.service.skin;

import com.destroystokyo.paper.profile.ProfileProperty;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.session.AsyncSessionPreLoginEvent;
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
     * MONITOR with ignoreCancelled runs this after other handlers, and only for logins they have
     * not cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void on(AsyncSessionPreLoginEvent event) {
        Session session = event.getSession();
        Skin skin = skinService.loadSkin(session.getId());

        session.setMetadata("skin", skin);
        event.getPlayerProfile().setProperty(new ProfileProperty("textures", skin.getValue(), skin.getSignature()));
        // Once the skin is copied into session metadata, the skin service's cache entry for this
        // id is dropped.
        skinService.removeCache(session.getId());
    }

    public SkinService getSkinService() {
        return skinService;
    }
}
