/*
 * Spring service that reads the title animation settings from config and runs AnimationSideBarName
 * on an asynchronous Bukkit timer. Each joining player gets a fresh scoreboard with a SideBar
 * stored in the session's "sidebar" metadata. Translatable lines are re-rendered when a language
 * changes, and animation frames are rebuilt when messages reload. The sidebar command shows or
 * hides a player's sidebar by swapping scoreboards.
 */
package net.drasavel.bukkit.service.player.sidebar;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.session.PlayerChangeLangMyEvent;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.MessageService;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.ServiceReloadEvent;
import net.maxim724.event.api.method.Subscribe;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scoreboard.Scoreboard;
import org.springframework.stereotype.Service;

@Service
public class SideBarService extends ConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(SideBarService.class.getName());
    private AnimationSideBarName animation;
    private int                  animationTaskId;
    private List<String>         colors;
    private String               sideBarName;
    private String               colorReset;
    /**
     * Scoreboards saved by hideSideBar, keyed weakly by Player so an entry goes once its Player
     * object is no longer referenced elsewhere.
     */
    private final Map<Player, Scoreboard> hiddenScoreboards = new WeakHashMap<>();

    @Override
    public void afterConfigReload() {
        this.onEnable();
    }

    @PostConstruct
    public void onEnable() {
        Config config = this.getConfig();
        Scheduler.stopTimer(this.animationTaskId);
        Object o = config.get("animation-side-bar-name");
        // A list under the name key is cleared so getOrSet below writes the single-string default
        // instead.
        if ( o instanceof List ) {
            config.setAndSave("animation-side-bar-name" , null);
        }
        this.sideBarName = config.getOrSet("animation-side-bar-name" , "BLOCKWORLD");
        this.colors = config.getOrSet("colors" , Arrays.asList("§6§l" , "§b§l" , "§c§l"));
        this.colorReset = config.getOrSet("color-reset" , "§f§l");
        // Every 3 ticks, off the main thread, starting at once; the task id is kept so the next
        // reload can stop it.
        this.animationTaskId = Bukkit.getScheduler().runTaskTimerAsynchronously(LibsPlugin.getInstance(),
                this.animation = new AnimationSideBarName(this), 0, 3).getTaskId();
    }

    /**
     * LOWEST priority runs this before higher-priority handlers of the same join; a stored "0"
     * means the player switched the sidebar off and nothing is created.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        final Session session = Session.getSession(player);
        final PlayerData playerData = session.getPlayerData();
        if (playerData.getSettingStatus("side-bar").equals("0")) return;
        player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
        final SideBar sideBar = new SideBar(session, player.getScoreboard());
        session.setMetadata("sidebar", sideBar);
        sideBar.setName(this.animation.getCurrent(session.getLang()));
    }

    @Subscribe
    public void on(ServiceReloadEvent event) {
        if ( event.getService() instanceof MessageService ) {
            this.animation.translate();
        }
    }

    @EventHandler
    public void onPlayerChangeLangMyEvent(PlayerChangeLangMyEvent event) {
        // Refreshes every session, not just the event's player; translatable lines re-render from
        // their stored template and replacements, and translatable value groups refill their
        // value.
        for ( final Session session : Session.getSessions() ) {
            SideBar sideBar = session.getSideBar();
            if ( sideBar == null ) continue;
            for ( DisplayScore score : sideBar.getDisplayScores() ) {
                if (score.isTranslate()) score.setLine(score.getLine(), score.getReplaced());
            }
            for ( DisplaysValue value : sideBar.getDisplaysValues() ) {
                if (value.isTranslte()) value.setValue(value.getValue());
            }
        }
    }

    public void showSideBar(Session session) {
        SideBar sideBar = session.getSideBar();
        // A hidden sidebar gets its saved scoreboard back, or keeps the current one if none was
        // saved; the first show creates the sidebar the same way as on join.
        if ( sideBar != null ) {
            Scoreboard board = this.hiddenScoreboards.remove(session.getPlayer());
            if ( board != null ) session.getPlayer().setScoreboard(board);
            sideBar.showAll();
        } else {
            session.getPlayer().setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
            sideBar = new SideBar(session, session.getPlayer().getScoreboard());
            session.setMetadata("sidebar", sideBar);
            sideBar.setName(this.animation.getCurrent(session.getLang()));
        }
    }

    /**
     * Because of putIfAbsent, hiding twice keeps the first saved scoreboard instead of storing the
     * empty board from the first hide.
     */
    public void hideSideBar(Session session) {
        // Hides by giving the player a new empty scoreboard; the SideBar stays in the session
        // metadata and its scoreboard is kept so showSideBar can put it back.
        this.hiddenScoreboards.putIfAbsent(session.getPlayer(), session.getPlayer().getScoreboard());
        session.getPlayer().setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
    }

    public List<String> getColors() {
        return this.colors;
    }

    public String getSideBarName() {
        return this.sideBarName;
    }

    public String getColorReset() {
        return this.colorReset;
    }
}
