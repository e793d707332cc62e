/*
 * Holds one player's unopened cases per server and their luck factor, both persisted in SQL.
 * loadDataSync runs blocking queries, parses the stored comma-separated case ids and applies
 * time-based luck decay. Every change to a case list re-serializes the whole list and upserts it
 * on an executor keyed by player id. Hub servers are folded into one "hub-1" key, so all hubs
 * share a single list.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.experience.ExperienceService;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.SQL;
import net.drasavel.core.util.Try;

import org.jooq.Record;
import org.jooq.Result;

public class CasePlayer {
    private final int playerId;
    private final Session session;
    /**
     * Lists are newest-first because addCase inserts at the front. The per-server lists are plain
     * LinkedLists inside a concurrent map.
     */
    private final Map<BukkitServer, LinkedList<CaseItem>> data = new ConcurrentHashMap<>();
    /**
     * This open count is the luck factor that Case reads. It grows by one per opening and decays
     * over time.
     */
    private int openCaseAmount;
    private long lastChangeOpen;
    public CasePlayer(int playerId) {
        this.playerId = playerId;
        this.session = Session.getSession(playerId);
    }
    public void setOpenCaseAmount(int openCaseAmount) {
        this.openCaseAmount = openCaseAmount;
    }

    public CasePlayer loadDataSync() {

        Result<Record> fetch = SQL.getJooq().fetch("SELECT `server_id`, `data` FROM `player_cases` WHERE `player_id`=?", playerId);
        fetch.forEach(row -> {
            try {
                int serverId = row.get("server_id", int.class);
                BukkitServer type = CaseService.getInstance().getServerService().getServer(serverId);
                if (type == null) {
                    return;
                }
                // Example: data "3,x,7" where id 7 is unknown yields one item for case 3. Bad
                // numbers become -1 and are dropped, and unknown ids are filtered as nulls.
                LinkedList<CaseItem> items = Stream.of(row.get("data", String.class).split(",")).map(s -> {
                    try {
                        return Integer.parseInt(s);
                    } catch (Exception e1) {
                        return -1;
                    }
                }).filter(i -> i != -1).
                        map(CaseService.getInstance()::getCaseById)
                        .filter(Objects::nonNull)
                        .map(CaseItem::new)
                        .collect(Collectors.toCollection(LinkedList::new));
                data.put(type, items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        Record record = SQL.getJooq().fetchOne("SELECT `open_cases_factor`, `last_change_open` FROM `player_case_luckies` WHERE `player_id`=?", playerId);

        if (record != null) {
            openCaseAmount = record.get("open_cases_factor", int.class);
            lastChangeOpen = record.get("last_change_open", Timestamp.class).getTime();
        } else {
            openCaseAmount = 0;
            lastChangeOpen = System.currentTimeMillis();
        }

        checkDownLucky();
        return this;
    }
    /**
     * Decay counts whole periods of getSecondsPassed seconds since the last change. It removes
     * amount * periods * getLuckyPassed, floors the result at 0 and truncates it to an int.
     * Example: amount 10, two periods, lucky-passed 0.25 gives 10 - 5 = 5. The timestamp resets
     * and the value is saved only when the amount actually changed.
     */
    private void checkDownLucky() {
        long current = System.currentTimeMillis();
        long passed = (current - lastChangeOpen) / 1000;
        int div = (int) (passed / CaseService.getInstance().getSecondsPassed());
        if(div > 0) {
            int previously = openCaseAmount;
            openCaseAmount = (int) Math.max(0,openCaseAmount - (openCaseAmount * (div * CaseService.getInstance().getLuckyPassed())));
            if(previously != openCaseAmount) {
                lastChangeOpen = current;
                updateFactorLucky();
            }
        }
    }
    public int getOpenFactor() {
        return openCaseAmount;
    }
    /**
     * Returns the stored live list, not a copy, or an immutable empty list if the server has none.
     */
    public List<CaseItem> getCases(BukkitServer type) {
        type = fixType(type);
        LinkedList<CaseItem> caseItems = data.get(type);
        if (caseItems == null)
            return Collections.emptyList();
        return caseItems;
    }
    /**
     * Looks the session up again on each call, so it returns null once the player is gone; callers
     * check for that.
     */
    public Session getSession() {
        return Session.getSession(playerId);
    }
    private LinkedList<CaseItem> getOrSet(BukkitServer bukkitServer) {
        bukkitServer = fixType(bukkitServer);
        return data.computeIfAbsent(bukkitServer, key -> new LinkedList<>());
    }
    public void removeCase(BukkitServer type, CaseItem caseItem) {
        type = fixType(type);
        LinkedList<CaseItem> cases = this.getOrSet(type);
        // remove uses CaseItem identity, because equals is not overridden, so only that exact
        // instance is removed. Saving and the GUI refresh happen only on success.
        if (cases.remove(caseItem)) {
            saveCases(type);
            Session session = getSession();
            if(session != null)
                CaseService.getInstance().updateCases(session);
        }
    }
    private void saveCases(BukkitServer type) {
        type = fixType(type);
        LinkedList<CaseItem> caseItems = data.get(type);
        // The id string is built on the calling thread, so the async write stores the list as it
        // was at call time.
        String cases = caseItems.stream().map(caseItem -> caseItem.aCase.getId()).map(String::valueOf).collect(Collectors.joining(","));
        BukkitServer finalType = type;
        CaseService.getSqlOrderingExecutor().execute(() -> {
            // If the UPDATE touches no row, the player has no row yet for this server, so one is
            // inserted.
            int update = SQL.getJooq().execute("UPDATE `player_cases` SET `data`=? WHERE `player_id`=? AND `server_id`=?", cases, playerId, finalType.getId());
            if(update == 0) {
                SQL.getJooq().execute("INSERT INTO `player_cases`(`player_id`, `server_id`, `data`) \n"
                        + "VALUES (?,?,?)", playerId, finalType.getId(), cases);
            }
        }, playerId);
    }

    public void addOneOpenCase() {
        openCaseAmount++;
        lastChangeOpen = System.currentTimeMillis();
        updateFactorLucky();
    }
    private void updateFactorLucky() {
        AsyncScheduler.run(() -> {
            // REPLACE acts as an upsert. The factor and timestamp are read when the task runs, not
            // when it was scheduled.
            SQL.getJooq().execute("REPLACE INTO `player_case_luckies`(`player_id`, `open_cases_factor`, `last_change_open`) VALUES (?,?,?)", playerId, openCaseAmount, new Timestamp(lastChangeOpen));
        });
    }
    /**
     * An amount of zero or less does nothing. Otherwise the cases are added, saved, and the online
     * player is messaged (optionally), refreshed and logged. Logging failures are ignored.
     */
    public void addCase(BukkitServer type, Case aCase, int amount, boolean showMessage) {
        type = fixType(type);
        if(amount > 0) {
            LinkedList<CaseItem> cases = this.getOrSet(type);
            for (int i = 0; i < amount; i++)
                cases.addFirst(new CaseItem(aCase));
            saveCases(type);
            Session session = getSession();
            if(session != null) {
                if (showMessage)
                    session.sendTranslation("вы_получили_кейс", "%name%", aCase.getName(session.getLang()), "%amount%", String.valueOf(amount));
                CaseService.getInstance().updateCases(session);
                Try.ignore(() -> CaseService.getInstance().getPlayerLoggerService().log(session.getId(), "Игрок получил кейс - " + aCase.getName()));
            }
        }
    }
    private BukkitServer fixType(BukkitServer type) {
        // Any hub-type server maps to the "hub-1" server, so hub inventories are stored under one
        // key.
        if(GameType.HUB.has(type.getName()))
            return CaseService.getInstance().getServerService().getServer("hub-1");
        return type;
    }
    public void giveExperience(int experience) {
        ExperienceService.getInstance().getExperience(getSession(), experiencePlayer -> experiencePlayer.addExperience(experience));
    }
    /**
     * Wraps a case so that duplicate cases in a list stay distinct instances for removal.
     */
    public static class CaseItem {
        private final Case aCase;
        private CaseItem(Case aCase) {
            this.aCase = aCase;
        }
        public Case getCase() {
            return aCase;
        }
    }
}
