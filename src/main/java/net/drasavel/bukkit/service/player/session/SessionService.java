/*
 * Spring service that ties player sessions to the server. On startup it points Session lookups at
 * the SessionNMS bean chosen by the active profile, registers a new SessionListener, and registers
 * the language, settings and media-control menu factories with the GUI service. The injected
 * collaborators are exposed through getters. The static instance lets objects built outside
 * Spring, such as GUI items, reach those collaborators.
 */
package net.drasavel.bukkit.service.player.session;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.messaging.chat.ChatService;
import net.drasavel.bukkit.service.player.confirm.ConfirmService;
import net.drasavel.bukkit.service.player.session.gui.lang.IndividualGuiMenuLang;
import net.drasavel.bukkit.service.player.session.gui.settings.IndividualGuiMenuMediaControl;
import net.drasavel.bukkit.service.player.session.gui.settings.IndividualGuiMenuSettings;
import net.drasavel.bukkit.service.statistic.featurestatistic.FeatureStatisticService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.MojangService;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.service.message.DefaultMessageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SessionService extends BukkitConfigurableService {

    /**
     * Set in the constructor, so it is null until Spring builds this bean, and callers of
     * getInstance must run after that.
     */
    private static SessionService instance;

    private SessionListener sessionListener;

    @Autowired
    private GuiService guiService;
    @Autowired
    private ConfirmService confirmService;
    @Autowired
    private DefaultMessageService messageService;
    @Autowired
    private FeatureStatisticService statisticService;
    @Autowired
    private PlayerService playerService;
    @Autowired
    private MojangService mojangService;
    @Autowired
    private ChatService chatService;
    @Autowired
    private SessionNMS sessionNMS;

    public SessionService() {
        instance = this;
    }

    @Override
    public void afterConfigReload() {
        // Disable must come first because onEnable overwrites sessionListener. In the reverse
        // order the new listener would be unregistered and the old one left active.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        // Session lookups go to the profile-specific SessionNMS, which returns the session stored
        // in the player's abilities object, or null.
        Session.setSessionByPlayer(sessionNMS::getInjectedSession);

        // The listener is kept in the field so that onDisable unregisters the same instance that
        // was registered here.
        BukkitUtils.registerEvents(sessionListener = new SessionListener());

        // Menus are registered as factories, by string key or by class. GuiItemLang reopens
        // "lang", and the back button in the language menu targets "settings".
        guiService.registerGui("lang", IndividualGuiMenuLang::new);
        guiService.registerGui("settings", IndividualGuiMenuSettings::new);
        guiService.registerGui(IndividualGuiMenuMediaControl.class, IndividualGuiMenuMediaControl::new);
    }

    @PreDestroy
    public void onDisable() {
        BukkitUtils.unregisterListener(sessionListener);
    }

    public SessionListener getSessionListener() {
        return sessionListener;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public ConfirmService getConfirmService() {
        return confirmService;
    }

    public DefaultMessageService getMessageService() {
        return messageService;
    }

    public FeatureStatisticService getStatisticService() {
        return statisticService;
    }

    public PlayerService getPlayerService() {
        return playerService;
    }

    public MojangService getMojangService() {
        return mojangService;
    }

    public ChatService getChatService() {
        return chatService;
    }

    public SessionNMS getSessionNMS() {
        return sessionNMS;
    }

    public static SessionService getInstance() {
        return instance;
    }

}
