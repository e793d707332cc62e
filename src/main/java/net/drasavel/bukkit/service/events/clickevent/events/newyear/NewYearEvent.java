/*
 * Runs a gift-giving click event in which each player is given another online player as a target
 * to hand a prize head to. The constructor starts a quest timer that repeats every 1200 ticks (one
 * minute at Bukkit's 20 ticks per second), loads the selectable heads into a GUI page, builds the
 * top-10 hologram, and loads the prize head items and the helper reward pool. Each session keeps a
 * NewYearSession under "clickevent_user" and a NewYearQuest under "newyear_quest". A click on
 * another player is passed to the clicker's quest, which does the target check and gives the
 * rewards. The leaderboard query runs off the main thread, then passes through the main scheduler
 * and back to the async one to fill in the hologram text.
 */
package net.drasavel.bukkit.service.events.clickevent.events.newyear;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.Data;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.ClickEventService;
import net.drasavel.bukkit.service.events.clickevent.Head;
import net.drasavel.bukkit.service.events.clickevent.events.BaseClickEvent;
import net.drasavel.bukkit.service.events.clickevent.gui.IndividualGuiMenuHead;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;
import net.drasavel.core.util.collectors.RandomCollector;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.jooq.Record;
import org.jooq.Result;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NewYearEvent extends BaseClickEvent {

    private final static Logger log = Logger.getLogger(NewYearEvent.class.getName());

    private Holo top;
    private final Random random;

    /**
     * Selectable heads, cleared and refilled by loadHeads; the GUI page factory gets this same
     * list object, so later reloads are visible to it.
     */
    private final List<Head> heads = new LinkedList<>();
    /**
     * A HashSet, so prize entries whose ItemStacks are equal collapse into one.
     */
    private Set<ItemStack> prizeHeads;

    /**
     * Draws the reward given to the player who hands over a gift, on top of the recipient's reward
     * from getRandomReward.
     */
    private RandomCollector poolForHelpers;

    /**
     * Creates the NewYearSession on first access and stores it, so callers always get a non-null
     * value.
     */
    @Override
    public NewYearSession getData(Session session) {
        NewYearSession clickSession = (NewYearSession) session.getMetadata("clickevent_user");

        if (clickSession == null)
            session.setMetadata("clickevent_user", clickSession = new NewYearSession(session));

        return clickSession;
    }

    /**
     * True once the session has recorded at least one clicked session, that is, once it has handed
     * over a gift.
     */
    boolean isMember(Session clickedSession) {
        return !getData(clickedSession).getClickedSessionIds().isEmpty();
    }


    private final NewYearQuestTimer timer = new NewYearQuestTimer();



    public NewYearEvent(BukkitConfig config, String configName) {
        super(config, configName);
        timer.runTaskTimer(LibsPlugin.getInstance(), 0, 1200);
        // Seeded with the current time; getPrizeHead uses it to pick a gift.
        this.random = new Random(System.currentTimeMillis());
        loadHeads();
        loadTop();
        loadPrizeHead();
        loadPoolForHelpers();
    }

    private void loadPrizeHead() {
        List<String> prizeHeadData = getConfig().getStringList(getConfigName() + ".prize-head-data");
        prizeHeads = new HashSet<>();
         // Each configured string is a skin texture value that is turned into a skull item.
         prizeHeads.addAll(prizeHeadData.stream().map(ItemStackUtils::createSkinSkullByValue)
                .collect(Collectors.toList()));
    }

    private void loadPoolForHelpers() {
        this.poolForHelpers = loadPool(getConfigName() + ".pool-for-helpers");
    }

    private void loadHeads() {

        JSONParser parser = new JSONParser();
        heads.clear();
        // Each entry is first parsed as a JSON object with "name" and "value". A string that is
        // not JSON becomes a head looked up by skin name. Any other failure is logged and that
        // entry is skipped, so one bad entry does not stop the rest from loading.
        getConfig().getOrSet(getConfigName() + ".heads", Arrays.asList("Dante", "{\"name\":\"test\",\"value\":\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGM2NTcwZjEyNDI5OTJmNmViYTIzZWU1ODI1OThjMzllM2U3NDUzODMyNzNkZWVmOGIzOTc3NTgzZmUzY2Y1In19fQ\"}"))
                .forEach(key -> {
                    try {
                        //Try parsing as JSON
                        Object obj = parser.parse(key);
                        JSONObject jsonObject = (JSONObject) obj;

                        String value = (String) jsonObject.get("value");
                        String name = (String) jsonObject.get("name");
                        heads.add(new NewYearHead(name, value));
                    }
                    catch (ParseException e) {
                        heads.add(new NewYearHead(key));
                    }
                    catch (Exception e) {
                        log.severe("Ошибка загрузки головы '" + key + "'.");
                        e.printStackTrace();
                    }
                });

        // The GUI factory builds a per-session menu from the shared heads list.
        ClickEventService.getInstance().getGuiService().
                registerGuiPages("clickevent_gui", (key, session) -> new IndividualGuiMenuHead(key, session, heads));
    }

    private void loadTop()
    {
        try
        {
            // Removes the old hologram first, so loading again does not leave a second one
            // registered.
            if(top!=null)
                ClickEventService.getInstance().getClientEntityService().unregisterClientEntity(top);
            getConfig().setIfNotExist(getConfigName()+ ".location-top", LocationUtils.getDefaultLocation());
            Message message = new Message("lang:clickevent_top_newyear");

            top = new DefaultHolo(getConfig().getLocation(getConfigName()+ ".location-top"), message);
            ClickEventService.getInstance().getClientEntityService().registerClientEntity(top);
            // Fills the text only after the hologram is registered, because updateTop writes to
            // the field top.
            updateTop();

        }catch (Exception e) {
            // On failure the field top may keep its old value or stay null.
            log.severe("Загрузка голограммы топа  чето как-то ошибки.");
            e.printStackTrace();
        }
    }


    @Override
    public void setTopLocation(Location location) {
        super.setTopLocation(location);
        top.teleport(location);
        // Unregisters and registers again after the teleport, so the client entity service handles
        // the moved hologram afresh.
        ClickEventService.getInstance().getClientEntityService().unregisterClientEntity(top);
        ClickEventService.getInstance().getClientEntityService().registerClientEntity(top);
    }

    @Override
    public void updateTop()
    {
        AsyncScheduler.run(() -> {
            // Gets at most ten rows with the highest counts first, on the async scheduler so the
            // database call stays off the main thread.
            Result<Record> records = SQL.getJooq().fetch("SELECT `player_id`, `count`\n" +
                    "FROM `clickevent`\n" +
                    "ORDER BY `count` DESC \n" +
                    "LIMIT 10");

            // This local list shadows the hologram field; further down, this.top refers to the
            // hologram.
            List<TopData> top = new LinkedList<>();
            records.forEach(record ->
                    top.add(new TopData(record.get("player_id", int.class),
                            record.get("count", int.class))));

            // Lists.transform gives a lazy view that maps each TopData to its player id for the
            // display name lookup.
            Map<Integer, String> names = ClickEventService.getInstance().getDisplayNameService()
                    .getDisplayNames(Lists.transform(top, TopData::getPlayerId));

            Scheduler.run(() -> {
                Message message = new Message("clickevent_top_newyear");
                AsyncScheduler.run(() -> {
                    List<Message> lines = new ArrayList<>();
                    // Positions start at 1, so the third row gets "{pos}" = 3.
                    int i = 1;

                    for (TopData topData : top) {
                        Message line = new Message("line_format_newyear", "{player}",
                                names.get(topData.playerId), "{pos}", String.valueOf(i++),
                                "{count}", String.valueOf(topData.count));
                        lines.add(line);
                    }
                    // The lines are translated for each language when the message is rendered, so
                    // every viewer sees the top in their own language.
                    message.replace("{top}", (lang) -> lines.stream()
                            .map(line -> line.translate(lang))
                            .collect(Collectors.joining("\n")));
                    this.top.setText(message);
                });
            });
        });
    }

    @Override
    public void saveData() {
        // Saves only sessions that hold NewYearSession metadata.
        Session.getSessions().stream().map(
                session -> session.getMetadata("clickevent_user",
                        NewYearSession.class)
        ).filter(Objects::nonNull).forEach(NewYearSession::save);
    }

    @Override
    public void onDisable() {
        timer.cancel();
        ClickEventService.getInstance().getClientEntityService().unregisterClientEntity(top);
    }

    @Override
    public void PlayerClickToPlayer(Session session, Session clickedSession) {

        NewYearSession newYearSession = getData(session);
        NewYearQuest quest = (NewYearQuest) session.getMetadata("newyear_quest");
        quest.sendValentinka(newYearSession, session, clickedSession);
    }

    @Override
    public void onPlayerQuit(Session session) {
        // Sessions that never had event data are skipped on quit.
        NewYearSession newYearSession = (NewYearSession) session.getMetadata("clickevent_user");
                if(newYearSession!=null)
                    newYearSession.save();
    }

    @Override
    public void onPlayerJoin(Session session) {
        // Replaces any earlier data with a fresh NewYearSession. This has to come before the quest
        // is created, because the NewYearQuest constructor reads "clickevent_user" while it picks
        // the first target.
        session.setMetadata("clickevent_user", new NewYearSession(session));
        NewYearQuest quest = new NewYearQuest(session);
        session.setMetadata("newyear_quest", quest);
    }

    /**
     * Picks a random prize head whose skull owner differs from currentHead, so a replacement gift
     * looks different. With no other head it may repeat the current one; with no heads at all it
     * returns null.
     */
    ItemStack getPrizeHead(ItemStack currentHead)
    {
        ArrayList<ItemStack> list;
        if(currentHead!=null) {
            // Compares skull owners through the NMS helper rather than ItemStack equality, so
            // heads with the same owner count as the same.
            list = prizeHeads.stream()
                    .filter(head -> !ClickEventService.getInstance().getClickEventNMS().equalsSkullOwner(head, currentHead)).collect(Collectors.toCollection(ArrayList::new));
         }else
             list = new ArrayList<>(prizeHeads);
        if(list.isEmpty())
            list = new ArrayList<>(prizeHeads);
        if(list.isEmpty())
            return null;
        return list.get(random.nextInt(list.size()));
    }

    RandomCollector getPoolForHelpers() {
        return poolForHelpers;
    }

    /**
     * Lombok generates the constructor and the getters, including the getPlayerId used by
     * updateTop.
     */
    @Data
    private static class TopData {
        private final int playerId;
        private final int count;
    }

}
