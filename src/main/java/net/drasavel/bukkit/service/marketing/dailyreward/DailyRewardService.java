/*
 * Spring service that wires up the daily-reward feature and loads each joining player's streak.
 * When the "dailyreward" config has enable set, it registers the reward menu, the command and the
 * reward content keys. On join it loads or creates the player's row off the main thread and resets
 * a lapsed streak. It stores the resulting DailyPlayer as session metadata "dailyuser", which
 * GuiItemReward reads, and opens the menu if a reward is ready. The static instance gives GUI
 * items access to the reward list and ContentService.
 */
package net.drasavel.bukkit.service.marketing.dailyreward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import lombok.Getter;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.command.CommandService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.guisystem.individualtest.IndividualGuiMenuPagesTest;
import net.drasavel.bukkit.service.gamesystems.guisystem.individualtest.IndividualGuiTest;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.NewGuiService;
import net.drasavel.bukkit.service.gamesystems.guisystem.singletontest.SingletonGuiMenuPagesTest;
import net.drasavel.bukkit.service.gamesystems.guisystem.singletontest.SingletonGuiTest;
import net.drasavel.bukkit.service.marketing.dailyreward.gui.IndividualGuiMenuRewards;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.SQL;

import org.apache.commons.lang.time.DateUtils;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile(value = {"survival.*", "atlas.*", "hub.*", "skyblock.*"})
@Service
public class DailyRewardService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(DailyRewardService.class.getName());

    @Getter
    private static DailyRewardService instance;

    @Getter
    @Autowired
    private GuiService guiService;
    @Getter
    @Autowired
    private NewGuiService newGuiService;
    @Getter
    @Autowired
    private ContentService contentService;
    @Getter
    @Autowired
    private CommandService commandService;

    @Getter
    private List<String> rewards = new ArrayList<>();

    @Override
    public String getConfigName() {
        return "dailyreward";
    }

    @PostConstruct
    public void init() {
        // GuiItemReward reaches the reward list and ContentService through this static reference
        // instead of by injection.
        instance = this;
    }

    @Override
    @PostConstruct
    public void afterConfigReload() {

        // Writes a false default so the key appears in the config. While disabled, nothing below
        // runs, so the command and menu are not registered and rewards stays empty.
        getConfig().setIfNotExist("enable", false);
        if (!getConfig().getBoolean("enable")) {
            return;
        }

        guiService.registerGui(IndividualGuiMenuRewards.class, IndividualGuiMenuRewards::new);

        newGuiService.registerIndividualGui(IndividualGuiTest.class, IndividualGuiTest::new);
        newGuiService.registerSingletonGui(SingletonGuiTest.class, SingletonGuiTest::new);
        newGuiService.registerIndividualGuiPages(IndividualGuiMenuPagesTest.class, IndividualGuiMenuPagesTest::new);
        newGuiService.registerSingletonGuiPages(SingletonGuiMenuPagesTest.class, SingletonGuiMenuPagesTest::new);

        BukkitUtils.registerCommand(new DailyRewardCommand(guiService));

        // Default has one content key per streak day. GuiItemReward reads index day - 1 for days 1
        // through 7, so the list needs at least seven entries.
        getConfig().setIfNotExist("rewards", Arrays.asList(
                "dailyreward.day1",
                "dailyreward.day2",
                "dailyreward.day3",
                "dailyreward.day4",
                "dailyreward.day5",
                "dailyreward.day6",
                "dailyreward.day7"
        ));
        rewards = getConfig().getStringList("rewards");
    }

    @EventHandler
    public void onPlayerJoin(final PlayerJoinEvent event) {
        final var session = Session.getSession(event.getPlayer());
        // Accounts registered less than 24 hours (86,400,000 ms) ago are skipped entirely: no row
        // is read or created and no "dailyuser" metadata is set.
        if ((System.currentTimeMillis() - session.getPlayerData().getRegistration()) < 86400L * 1000L) {
            return;
        }

        // The database query and insert run here, off the join handler.
        AsyncScheduler.run(() -> {
            var record = SQL.getJooq().fetchOne("SELECT `current`, `next` FROM `player_dailyrewards` WHERE `player_id`=?", session.getId());

            DailyPlayer dailyPlayer;

            if (record == null) {
                // A new row starts at day 1 with next 24 hours ahead, so the first reward unlocks
                // a day after the first qualifying join.
                dailyPlayer = new DailyPlayer(session, 1, DateUtils.addHours(new Date(), 24).getTime());
                SQL.getJooq().execute("INSERT INTO `player_dailyrewards` (`player_id`, `current`, `next`) VALUES (?, ?, ?)", session.getId(), dailyPlayer.getCurrent(), dailyPlayer.getNext());
            } else {
                dailyPlayer = new DailyPlayer(session, record.get("current", Integer.class), record.get("next", Long.class));
            }

            // If the stored next is over a day old, the streak restarts at day 1 and the player is
            // told.
            if (dailyPlayer.needReset()) {
                dailyPlayer.reset();
                session.sendTranslation("dailyreward.status.reset");
            }

            session.setMetadata("dailyuser", dailyPlayer);

            if (dailyPlayer.canCollect()) {
                // The menu opens through Scheduler with a 20-tick delay rather than directly from
                // the async task.
                Scheduler.later(() -> guiService.openGui(session, IndividualGuiMenuRewards.class), 20L);
            }
        });
    }

}
