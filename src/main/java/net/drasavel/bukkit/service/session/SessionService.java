/*
 * Sets up player sessions. On enable it makes the NMS hook the resolver Session uses to find a
 * player's session, registers a new SessionListener, and registers the "lang", "settings" and
 * media-control GUIs. On disable it unregisters that listener. A config reload runs disable then
 * enable. The static instance and getters let code outside Spring reach the injected services.
 */
package net.drasavel.bukkit.service.session;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.chat.ChatService;
import net.drasavel.bukkit.service.confirm.ConfirmService;
import net.drasavel.bukkit.service.featurestatistic.FeatureStatisticService;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.session.gui.lang.IndividualGuiMenuLang;
import net.drasavel.bukkit.service.session.gui.settings.IndividualGuiMenuMediaControl;
import net.drasavel.bukkit.service.session.gui.settings.IndividualGuiMenuSettings;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.MojangService;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.service.message.DefaultMessageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SessionService extends BukkitConfigurableService {

    private static SessionService instance;
    /**
     * Replaced on every enable. It holds the current registration so onDisable can unregister
     * exactly that listener.
     */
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
        // The old listener is unregistered before a new one is registered, so two listeners never
        // handle the same events.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {

        Session.setSessionByPlayer(sessionNMS::getInjectedSession);
        BukkitUtils.registerEvents(
            sessionListener = new SessionListener()
        );

        // The name "lang" must match the one CommandLang passes to openGui.
        guiService.registerGui("lang", IndividualGuiMenuLang::new);
        guiService.registerGui("settings", IndividualGuiMenuSettings::new);
        // Registered by class rather than by a string name.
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
