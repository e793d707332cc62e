/*
 * Per-player case state: owned cases per server and a luck counter with its last change time.
 * loadDataSync has to run first; it reads player_cases and player_case_luckies, then applies luck
 * decay. Adding or removing a case changes the in-memory list, queues a save of the whole list and
 * refreshes the online session. Hub servers are folded onto "hub-1" by fixType, so all hubs share
 * one list.
 */
package net.drasavel.bukkit.service.cases;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.bukkit.service.experience.ExperienceService;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.SQL;
import net.drasavel.core.util.Try;

import org.jooq.Record;
import org.jooq.Result;

public class CasePlayer {

    private final int playerId;
    /**
     * Keyed by server after fixType; new cases are pushed to the front of each list.
     */
    private final Map<BukkitServer, LinkedList<CaseItem>> data = new ConcurrentHashMap<>();
    /**
     * Open count read by Case's luck formulas; lastChangeOpen is in epoch milliseconds.
     */
    private int countFactor;
    private long lastChangeOpen;

    public CasePlayer(int playerId) {
        this.playerId = playerId;
    }

    public void setCountFactor(int countFactor) {
        this.countFactor = countFactor;
    }

    /**
     * Blocking queries on the calling thread. The data column holds comma-separated case ids;
     * unparsable and unknown ids are dropped, so "3,x,7" with case 7 missing loads only case 3.
     * Rows for unknown servers are skipped and row errors are only printed.
     */
    public CasePlayer loadDataSync() {
        Result<Record> fetch = SQL.getJooq().fetch("SELECT `server_id`, `data` FROM `player_cases` WHERE `player_id`=?", playerId);
        fetch.forEach(record -> {
            try {
                int serverId = record.get("server_id", int.class);
                BukkitServer type = CaseService.getInstance().getServerService().getServer(serverId);
                if (type != null) {
                    LinkedList<CaseItem> items = Stream.of(record.get("data", String.class).split(","))
                            .map(s -> {
                                try {
                                    return Integer.parseInt(s);
                                } catch (Exception e) {
                                    return -1;
                                }
                            })
                            .filter(id -> id != -1)
                            .map(CaseService.getInstance()::getCaseById)
                            .filter(Objects::nonNull)
                            .map(CaseItem::new)
                            .collect(Collectors.toCollection(LinkedList::new));

                    // Replaces any list already held for that server.
                    data.put(type, items);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Without a luck row the player starts at 0 with the decay clock set to now.
        Record record = SQL.getJooq().fetchOne("SELECT `open_cases_factor`, `last_change_open` FROM `player_case_luckies` WHERE `player_id`=?", playerId);
        if (record != null) {
            countFactor = record.get("open_cases_factor", int.class);
            lastChangeOpen = record.get("last_change_open", Timestamp.class).getTime();
        } else {
            countFactor = 0;
            lastChangeOpen = System.currentTimeMillis();
        }

        checkDownLucky();
        return this;
    }

    /**
     * Luck decay: each full getSecondsPassed interval since the last change removes countFactor *
     * intervals * getLuckyPassed, floored at 0. It runs once per load, with or without cases
     * loaded. After a change the clock resets.
     */
    private void checkDownLucky() {
        long current = System.currentTimeMillis();
        long passed = (current - lastChangeOpen) / 1000L;
        int div = (int) (passed / CaseService.getInstance().getSecondsPassed());
        if (div > 0) {
            int previously = countFactor;
            // The loss scales with the current count, so a count of 0 stays 0. The result is
            // clamped at 0 before the int cast.
            countFactor = (int) Math.max(0, countFactor - countFactor * (div * CaseService.getInstance().getLuckyPassed()));
            // Written only when the value changed. Otherwise the old timestamp stays, and the
            // elapsed intervals keep counting toward the next load.
            if (previously != countFactor) {
                lastChangeOpen = current;
                updateFactorLucky();
            }
        }
    }

    public int getOpenFactory() {
        return countFactor;
    }

    /**
     * Returns the stored list itself, so later changes are visible to callers; a server with no
     * entry gives an immutable empty list.
     */
    public List<CaseItem> getCases(BukkitServer type) {
        type = fixType(type);
        LinkedList<CaseItem> caseItems = data.get(type);
        return caseItems == null ? Collections.emptyList() : caseItems;
    }

    public Session getSession(){
        return Session.getSession(playerId);
    }

    /**
     * computeIfAbsent creates the server's list once even under concurrent calls.
     */
    private LinkedList<CaseItem> getOrSet(BukkitServer bukkitServer) {
        bukkitServer = fixType(bukkitServer);
        return data.computeIfAbsent(bukkitServer, key -> new LinkedList<>());
    }

    /**
     * CaseItem does not override equals, so only the exact instance is removed. Nothing is saved
     * or refreshed if it was not in the list.
     */
    public void removeCase(BukkitServer type, CaseItem caseItem) {
        type = fixType(type);
        LinkedList<CaseItem> cases = getOrSet(type);
        if (cases.remove(caseItem)) {
            saveCases(type);
            Session session = getSession();
            if (session != null) {
                CaseService.getInstance().updateCases(session);
            }
        }
    }

    /**
     * Expects the server's entry to exist, which callers ensure through getOrSet. The id string is
     * built now, so the queued write stores this snapshot.
     */
    private void saveCases(BukkitServer type) {
        type = fixType(type);
        LinkedList<CaseItem> caseItems = data.get(type);
        String cases = caseItems.stream().map(caseItem -> caseItem.aCase.getId()).map(String::valueOf).collect(Collectors.joining(","));
        BukkitServer finalType = type;
        // Queued on CaseService's ordering executor under playerId.
        CaseService.getSqlOrderingExecutor().execute(() -> {
            int update = SQL.getJooq().execute("UPDATE `player_cases` SET `data`=? WHERE `player_id`=? AND `server_id`=?", cases, playerId, finalType.getId());
            // No row updated means the player has no row for this server yet, so one is inserted.
            if (update == 0) {
                SQL.getJooq().execute("INSERT INTO `player_cases`(`player_id`, `server_id`, `data`) \n" +
                        "VALUES (?,?,?)", playerId, finalType.getId(), cases);
            }
        }, playerId);
    }

    /**
     * Each open raises the luck count and restarts the decay clock.
     */
    public void addOneOpenCase() {
        countFactor++;
        lastChangeOpen = System.currentTimeMillis();
        updateFactorLucky();
    }

    /**
     * The async task reads countFactor and lastChangeOpen when it runs, not when it is scheduled.
     */
    private void updateFactorLucky() {
        AsyncScheduler.run(() -> {
            SQL.getJooq().execute("REPLACE INTO `player_case_luckies`(`player_id`, `open_cases_factor`, `last_change_open`) VALUES (?,?,?)", playerId, countFactor, new Timestamp(lastChangeOpen));
        });
    }

    /**
     * An amount of 0 or less does nothing. Otherwise each copy becomes a separate CaseItem, so an
     * amount of 3 pushes three items to the front before a single save.
     */
    public void addCase(BukkitServer type, Case aCase, int amount, boolean showMessage) {
        type = fixType(type);
        if (amount > 0) {
            LinkedList<CaseItem> cases = getOrSet(type);
            for (int i = 0; i < amount; i++) {
                cases.addFirst(new CaseItem(aCase));
            }
            saveCases(type);
            Session session = getSession();
            if (session != null) {
                if (showMessage) {
                    session.sendTranslation("вы_получили_кейс", "%name%", aCase.getName(session.getLang()), "%amount%", String.valueOf(amount));
                }
                CaseService.getInstance().updateCases(session);
                // Failures while writing the player log are ignored.
                Try.ignore(() -> CaseService.getInstance().getPlayerLoggerService().log(session.getId(), "Игрок получил кейс - " + aCase.getName()));
            }
        }
    }

    /**
     * Any server name matched by GameType.HUB resolves to the "hub-1" server.
     */
    private BukkitServer fixType(BukkitServer type) {
        if (GameType.HUB.has(type.getName())) {
            return CaseService.getInstance().getServerService().getServer("hub-1");
        } else {
            return type;
        }
    }

    public void giveExperience(int experience) {
        ExperienceService.getInstance().getExperience(getSession(), experiencePlayer -> {
            experiencePlayer.addExperience(experience);
        });
    }

    /**
     * Gives each owned copy its own identity, so removing one copy leaves duplicates of the same
     * case in place.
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
