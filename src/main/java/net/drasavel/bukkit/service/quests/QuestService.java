/*
 * Spring-managed service that creates the quest tables, loads quest definitions into a shared
 * in-memory map on an async task, and persists per-player progress. onFirstEnable creates the
 * tables that onEnable then reads. Per-player data goes through the session's quests metadata,
 * whose loader reads rows via loadQuestProgress and builds a QuestSessionInfo that reaches callers
 * on the primary thread. Start, change and finish writes are queued asynchronously and callers do
 * not wait for them.
 */
package net.drasavel.bukkit.service.quests;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.sql.Timestamp;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import lombok.Getter;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.ContentService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.quests.gui.IndividualGuiMenuQuests;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Getter
public class QuestService extends BukkitConfigurableService {

    /**
     * Set in onFirstEnable; QuestSessionInfo reads it when constructed, so it is null before this
     * bean is initialized.
     */
    @Getter
    private static QuestService instance;

    @Override
    public String getConfigName() {
        return "quests";
    }

    @Autowired
    private GuiService guiService;
    @Autowired
    private ContentService contentService;
    /**
     * Keyed by quest id; every access in this class synchronizes on the map because onEnable fills
     * it from an async task while other threads read it.
     */
    @Getter
    private final TIntObjectMap<Quest> questMap = new TIntObjectHashMap<>();


    /**
     * Runs once after injection; player_quests references players, so that table must already
     * exist.
     */
    @PostConstruct
    public void onFirstEnable() {
        instance = this;

        SQL.getJooq().execute("CREATE TABLE IF NOT EXISTS `quests` ( " +
                " `id` int(11) NOT NULL, " +
                " `progress` int(11) NOT NULL, " +
                " `action` text NOT NULL, " +
                " `game_type` text NOT NULL, " +
                " `content` text NOT NULL, " +
                " `text` text NOT NULL, " +
                " `duration` text NOT NULL, " +
                " PRIMARY KEY (`id`)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");
        SQL.getJooq().execute("CREATE TABLE IF NOT EXISTS `player_quests` ( " +
                " `player_id` int(11) NOT NULL, " +
                " `quest_id` int(11) NOT NULL, " +
                " `progress` int(11) NOT NULL, " +
                " `time` timestamp NOT NULL, " +
                " FOREIGN KEY (`player_id`) REFERENCES `players`(`id`) ON DELETE CASCADE ON UPDATE CASCADE, " +
                " FOREIGN KEY (`quest_id`) REFERENCES `quests`(`id`) ON DELETE CASCADE ON UPDATE CASCADE " +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");
    }

    /**
     * Registers the quest menu, then loads every quests row asynchronously, so the map is empty or
     * partial until the task finishes.
     */
    public void onEnable() {
        guiService.registerGui("guimenuquests", IndividualGuiMenuQuests::new);
        AsyncScheduler.run(() -> {
            Result<Record> records = SQL.getJooq().fetch("SELECT * FROM `quests`");
            for (Record record : records) {
                // Each row is built inside its own try, so a row with an unknown game type,
                // content or duration name is printed and skipped while the remaining rows still
                // load.
                try {
                    GameType gameType = GameType.getByName(record.get("game_type", String.class));
                    if (gameType == null) throw new UnsupportedOperationException("gametype " + record.get("game_type", String.class) + " не найден");

                    Content content = contentService.getContent(record.get("content", String.class));
                    if (content == null) throw new UnsupportedOperationException("content " + record.get("content", String.class) + " не найден");

                    // The icon comes from the game type rather than the row, and duration must
                    // match a QuestDuration constant name exactly or valueOf throws.
                    addQuest(new Quest(
                            record.get("id", Integer.class),
                            record.get("progress", Integer.class),
                            record.get("action", String.class),
                            gameType,
                            content,
                            gameType.getItemStack(),
                            new Message(record.get("text", String.class)),
                            QuestDuration.valueOf(record.get("duration", String.class))));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            System.out.println("Загружено " + questMap.size() + " квестов");
        });
    }

    @Nullable
    public Quest getQuest(int questId) {
        synchronized (questMap) {
            return questMap.get(questId);
        }
    }

    @NotNull
    public Stream<Quest> getQuests() {
        synchronized (questMap) {
            // Values are copied into an array under the lock, so the returned stream is not
            // affected by later puts.
            return Stream.of(questMap.values(new Quest[0]));
        }
    }

    public void addQuest(@NotNull Quest quest) {
        synchronized (questMap) {
            // A quest with an id already in the map replaces the earlier one.
            questMap.put(quest.getId(), quest);
        }
    }

    public void get(@NotNull Session user, @NotNull Consumer<QuestSessionInfo> consumer) {
        // The consumer is wrapped to run on the primary thread; the loader turns the player's rows
        // into a map keyed by quest id and passes the resulting QuestSessionInfo on.
        user.getMetadata("quests", BukkitUtils.primaryThread(consumer), load ->
                loadQuestProgress(user, questProgresses -> {
                    TIntObjectHashMap<QuestProgress> questProgressMap = new TIntObjectHashMap<>();
                    questProgresses.forEach(questProgress -> questProgressMap.put(questProgress.getQuest().getId(), questProgress));
                    load.accept(new QuestSessionInfo(user, questProgressMap));
                }));
    }

    public void loadQuestProgress(@NotNull Session session, @NotNull Consumer<Stream<QuestProgress>> consumer) {
        AsyncScheduler.run(() -> {
            // Rows whose quest id is missing from the map, such as definitions that failed to
            // load, map to null and are filtered out; the mapping is lazy and runs when the
            // consumer reads the stream.
            Stream<QuestProgress> questProgressStream = SQL.getJooq().fetch("SELECT * FROM `player_quests` WHERE player_id=?",
                    session.getId()).stream().map(record -> {
                Quest quest = getQuest(record.get("quest_id", int.class));
                if (quest != null) {
                    Timestamp startTime = record.get("time", Timestamp.class);
                    int progress = record.get("progress", int.class);
                    return new QuestProgress(quest, session, startTime.getTime(), progress);
                }
                return null;
            }).filter(Objects::nonNull);
            consumer.accept(questProgressStream);
        });
    }

    public void changeQuestProgress(@NotNull QuestProgress questProgress, int progress) {
        // Stores the given value as the new absolute progress, not as an increment; the in-memory
        // object is not touched here.
        AsyncScheduler.run(() -> SQL.getJooq().execute("UPDATE player_quests SET progress=? WHERE quest_id=? AND player_id=?",
                progress, questProgress.getQuest().getId(), questProgress.getUser().getId()));
    }

    public void finishQuest(@NotNull QuestProgress questProgress) {
        // Moves the in-memory start one day ahead so isAvailable stays false during that cooldown;
        // the SQL mirrors this with NOW() + INTERVAL 1 DAY and resets stored progress to 0.
        long time = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
        get(questProgress.getUser(), questSessionInfo ->
                questSessionInfo.getCurrentQuests().get(questProgress.getQuest().getId()).setStartTime(time));
        AsyncScheduler.run(() -> SQL.getJooq().execute("UPDATE `player_quests` SET `time`=NOW() + INTERVAL 1 DAY, `progress`=0 WHERE quest_id=? AND player_id=?",
                questProgress.getQuest().getId(), questProgress.getUser().getId()));
    }

    public void startQuestProgress(@NotNull QuestProgress questProgress) {
        // The row's time comes from the database clock, not from the start time held in
        // questProgress.
        AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO player_quests (`player_id`, `quest_id`, `progress`, `time`) VALUES (?,?,?,CURRENT_TIMESTAMP)",
                questProgress.getUser().getId(), questProgress.getQuest().getId(), questProgress.getQuestProgress()));
    }

    @Override
    public void afterConfigReload() {

    }

}
