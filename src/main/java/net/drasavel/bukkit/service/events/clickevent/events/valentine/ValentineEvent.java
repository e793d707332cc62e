/*
 * Runs the Valentine variant of the click event. The constructor starts a quest timer, loads the
 * GUI heads, the prize heads and a helper pool from config, and builds the top hologram.
 * Per-player state lives in session metadata: "clickevent_user" holds a ValentineSession and
 * "newyear_quest" a ValentineQuest, both set on join. Clicks are handed to the quest's
 * sendValentinka, and sessions are saved on quit and in saveData. The hologram text comes from the
 * ten highest counts, read off the main thread and turned into per-language lines.
 */
package net.drasavel.bukkit.service.events.clickevent.events.valentine;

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
import java.util.stream.Collectors;

import lombok.Data;
import lombok.extern.java.Log;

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

/**
 * Lombok's Log annotation supplies the log field used for load errors.
 */
@Log
public class ValentineEvent extends BaseClickEvent {

    /**
     * Replaced by loadTop, moved by setTopLocation and unregistered in onDisable.
     */
    private Holo top;

    private final Random random;

    /**
     * Cleared and refilled by loadHeads; the same list object is passed to every GUI page the
     * factory creates.
     */
    private final List<Head> heads = new LinkedList<>();
    private Set<ItemStack> prizeHeads;
    private RandomCollector poolForHelpers;

    private final ValentineQuestTimer timer = new ValentineQuestTimer();

    public ValentineEvent(BukkitConfig config, String configName) {
        super(config, configName);
        // Bukkit timer: first run with no delay, then every 1200 ticks, which is one minute at 20
        // ticks per second.
        timer.runTaskTimer(LibsPlugin.getInstance(), 0, 1200);
        this.random = new Random(System.currentTimeMillis());
        loadHeads();
        loadTop();
        loadPrizeHead();
        loadPoolForHelpers();
    }

    private void loadPrizeHead() {
        List<String> val = getConfig().getStringList(getConfigName() + ".prize-head-data");
        prizeHeads = new HashSet<>();
        // Each config string is a skin texture value turned into a skull item; equal items
        // collapse in the set.
        prizeHeads.addAll(val.stream().map(ItemStackUtils::createSkinSkullByValue).collect(Collectors.toList()));
    }

    private void loadPoolForHelpers() {
        poolForHelpers = loadPool(getConfigName() + ".pool-for-helpers");
    }

    /**
     * Головы.
     */
    private void loadHeads() {
        JSONParser parser = new JSONParser();
        heads.clear();
        // An entry is either a JSON object with "name" and "value", or a plain skin name; the
        // default list holds one of each.
        for (String key : getConfig().getOrSet(getConfigName() + ".heads", Arrays.asList(
                "Dante",
                "{\"name\":\"test\",\"value\":" +
                        "\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0" +
                        "dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleH" +
                        "R1cmUvNGM2NTcwZjEyNDI5OTJmNmViYTIzZWU1ODI" +
                        "1OThjMzllM2U3NDUzODMyNzNkZWVmOGIzOTc3NTgz" +
                        "ZmUzY2Y1In19fQ\"}")
        )) {
            try {
                // A plain name such as "Dante" is not valid JSON, so it raises ParseException and
                // falls to the name constructor. Valid JSON that is not an object fails the cast,
                // and the generic branch logs and skips that entry.
                Object obj = parser.parse(key);
                JSONObject jsonObject = (JSONObject) obj;
                String value = (String) jsonObject.get("value");
                String name = (String) jsonObject.get("name");
                heads.add(new ValentineHead(name, value));
            } catch (ParseException e) {
                heads.add(new ValentineHead(key));
            } catch (Exception e) {
                log.severe("Ошибка загрузки головы '" + key + "'.");
                e.printStackTrace();
            }
        }
        // The GUI page factory builds an IndividualGuiMenuHead over the heads list for each key
        // and session.
        ClickEventService.getInstance().getGuiService().registerGuiPages("clickevent_gui",
                (key, session) -> new IndividualGuiMenuHead(key, session, heads));
    }

    /**
     * Загрузить голограмму топа.
     */
    private void loadTop() {
        try {
            // On reload the old hologram is unregistered first, so only the new one stays
            // registered.
            if (top != null) {
                ClickEventService.getInstance().getClientEntityService().unregisterClientEntity(top);
            }
            // The default location is written only when the key is missing, so a saved location is
            // kept.
            getConfig().setIfNotExist(getConfigName() + ".location-top", LocationUtils.getDefaultLocation());
            Message message = new Message("lang:clickevent_топ");
            top = new DefaultHolo(getConfig().getLocation(getConfigName() + ".location-top"), message);
            ClickEventService.getInstance().getClientEntityService().registerClientEntity(top);
            // Fills in the text asynchronously; the hologram is registered before its top lines
            // exist.
            updateTop();
        } catch (Exception e) {
            log.severe("Загрузка голограммы топа  чето как-то ошибки.");
            e.printStackTrace();
        }
    }

    @Override
    public void setTopLocation(Location location) {
        super.setTopLocation(location);
        top.teleport(location);
        ClickEventService.getInstance().getClientEntityService().unregisterClientEntity(top);
        ClickEventService.getInstance().getClientEntityService().registerClientEntity(top);
    }

    @Override
    public void updateTop() {
        AsyncScheduler.run(() -> {
            // At most ten rows, highest count first.
            Result<Record> records = SQL.getJooq().fetch("SELECT `player_id`, `count`\nFROM `clickevent`\nORDER BY `count` DESC \nLIMIT 10");
            List<TopData> top = new LinkedList<>();
            records.forEach(record -> top.add(new TopData(
                    record.get("player_id", int.class),
                    record.get("count", int.class)
            )));
            Map<Integer, String> names = ClickEventService.getInstance().getDisplayNameService()
                    .getDisplayNames(Lists.transform(top, TopData::getPlayerId));
            Scheduler.run(() -> {
                Message message = new Message("clickevent_топ");
                AsyncScheduler.run(() -> {
                    List<Message> lines = new ArrayList<>();
                    // Positions start at 1. The rows (42, 15) and (7, 9) become position 1 with
                    // count 15, then position 2 with count 9.
                    int i = 1;
                    for (TopData topData : top) {
                        Message line = new Message("line_format_valentine",
                                "{player}", names.get(topData.playerId),
                                "{pos}", String.valueOf(i++),
                                "{count}", String.valueOf(topData.count));
                        lines.add(line);
                    }
                    // The {top} placeholder is filled per language by translating each line and
                    // joining them with newlines.
                    message.replace("{top}", lang -> lines.stream().map(line -> line.translate(lang)).collect(Collectors.joining("\n")));
                    // this.top is the hologram field; the local list named top holds the rows.
                    this.top.setText(message);
                });
            });
        });
    }

    @Override
    public void saveData() {
        // Only sessions carrying a ValentineSession under "clickevent_user" are saved.
        Session.getSessions().stream()
                .map(session -> session.getMetadata("clickevent_user", ValentineSession.class))
                .filter(Objects::nonNull)
                .forEach(ValentineSession::save);
    }

    @Override
    public void onDisable() {
        timer.cancel();
        ClickEventService.getInstance().getClientEntityService().unregisterClientEntity(top);
    }

    /**
     * Случайная призовая голова, отличная от текущей (если она задана).
     */
    ItemStack getPrizeHead(ItemStack currentHead) {
        // Heads with the same skull owner as currentHead are dropped. With prize heads A and B and
        // current A, the list is [B]. With only A and current A, the list empties, the fallback
        // restores [A], and A is returned. An empty prize set returns null.
        ArrayList<ItemStack> list;
        if (currentHead != null) {
            list = prizeHeads.stream().filter(
                    head -> !ClickEventService.getInstance().getClickEventNMS().equalsSkullOwner(head, currentHead)
            ).collect(Collectors.toCollection(ArrayList::new));
        } else {
            list = new ArrayList<>(prizeHeads);
        }
        // No other head left: a head like the current one; no heads at all: null.
        if (list.isEmpty()) {
            list = new ArrayList<>(prizeHeads);
        }
        if (list.isEmpty()) {
            return null;
        }
        return list.get(random.nextInt(list.size()));
    }

    /**
     * Пул для помощников.
     */
    RandomCollector getPoolForHelpers() {
        // The pool loaded once in the constructor.
        return poolForHelpers;
    }

    @Override
    public ValentineSession getData(Session session) {
        // Creates and stores a ValentineSession when absent, so this never returns null.
        ValentineSession clickSession = (ValentineSession) session.getMetadata("clickevent_user");
        if (clickSession == null) {
            session.setMetadata("clickevent_user", clickSession = new ValentineSession(session));
        }
        return clickSession;
    }

    boolean isMember(Session clickedSession) {
        // True once the player has clicked at least one other player. getData creates empty data
        // for that session if it had none.
        return !getData(clickedSession).getClickedSessionIds().isEmpty();
    }

    @Override
    public void PlayerClickToPlayer(Session session, Session clickedSession) {
        ValentineSession valentineSession = getData(session);
        // The quest stored by onPlayerJoin.
        ValentineQuest quest = (ValentineQuest) session.getMetadata("newyear_quest");
        quest.sendValentinka(valentineSession, session, clickedSession);
    }

    @Override
    public void onPlayerQuit(Session session) {
        // Reads the metadata directly instead of calling getData, so no empty session is created
        // just to be saved.
        ValentineSession clickSession = (ValentineSession) session.getMetadata("clickevent_user");
        if (clickSession != null) {
            clickSession.save();
        }
    }

    @Override
    public void onPlayerJoin(Session session) {
        // Each join replaces any earlier session data and quest with new ones.
        session.setMetadata("clickevent_user", new ValentineSession(session));
        ValentineQuest quest = new ValentineQuest(session);
        session.setMetadata("newyear_quest", quest);
    }

    /**
     * Данные топа.
     */
    @Data
    private static class TopData {
        /**
         * Lombok's Data generates getPlayerId, used in updateTop.
         */
        private final int playerId;

        private final int count;

        public TopData(int playerId, int count) {
            this.playerId = playerId;
            this.count = count;
        }
    }

}
