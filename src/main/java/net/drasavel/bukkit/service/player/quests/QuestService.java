/*
 * Loads quest definitions from the database into an in-memory map keyed by id, and reads and
 * writes each player's progress in the player_quests table. onFirstEnable creates both tables,
 * records the static instance and then calls onEnable, which registers the quest menu and loads
 * quests in an async task. get uses loadQuestProgress as the loader for the session's "quests"
 * metadata and delivers a QuestSessionInfo through BukkitUtils.primaryThread. Progress writes run
 * asynchronously, so they can land after the matching in-memory change.
 */
package net.drasavel.bukkit.service.player.quests;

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
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.player.quests.gui.IndividualGuiMenuQuests;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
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
     * Set in onFirstEnable; QuestSessionInfo reads it in a field initializer, and before this runs
     * getInstance returns null.
     */
    @Getter
    private static QuestService instance;
    @Autowired
    private GuiService guiService;
    @Autowired
    private ContentService contentService;

    /**
     * getQuest, getQuests and addQuest lock on this map because the loader fills it from an async
     * task while other threads read it.
     */
    private final TIntObjectMap<Quest> questMap = new TIntObjectHashMap<>();

    @Override
    public String getConfigName() {
        return "quests";
    }

    @PostConstruct
    public void onFirstEnable()
    {
        instance = this;
        // The duration column stores an enum constant name that onEnable passes to
        // QuestDuration.valueOf.
        SQL.getJooq().execute("CREATE TABLE IF NOT EXISTS `quests` (" +
                "  `id` int(11) NOT NULL," +
                "  `progress` int(11) NOT NULL," +
                "  `action` text NOT NULL," +
                "  `game_type` text NOT NULL," +
                "  `content` text NOT NULL," +
                "  `text` text NOT NULL," +
                "  `duration` text NOT NULL," +
                "  PRIMARY KEY (`id`)" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");
        // Rows follow their player or quest through the cascading foreign keys; time is the start
        // time read back into QuestProgress.
        SQL.getJooq().execute("CREATE TABLE IF NOT EXISTS `player_quests` (" +
                "  `player_id` int(11) NOT NULL," +
                "  `quest_id` int(11) NOT NULL," +
                "  `progress` int(11) NOT NULL," +
                "  `time` timestamp NOT NULL," +
                "  FOREIGN KEY (`player_id`) REFERENCES `players`(`id`) ON DELETE CASCADE ON UPDATE CASCADE," +
                "  FOREIGN KEY (`quest_id`) REFERENCES `quests`(`id`) ON DELETE CASCADE ON UPDATE CASCADE " +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");
        // Called only after both tables exist, since it reads from quests.
        onEnable();
    }


    public void onEnable() {
        // Registered before the async load, so the menu can be opened while questMap is still
        // empty.
        guiService.registerGui("guimenuquests", IndividualGuiMenuQuests::new);
        AsyncScheduler.run(() -> {
            Result<Record> records = SQL.getJooq().fetch("SELECT * FROM `quests`");
            for(Record record : records) {
                try {
                    // A row with an unknown game type or content throws here, as does a duration
                    // that valueOf rejects; the catch below reports it and the remaining rows
                    // still load.
                    GameType gameType = GameType.getByName(record.get("game_type", String.class));
                    if(gameType == null) throw new UnsupportedOperationException("gametype " + record.get("game_type", String.class) + " не найден");
                    Content content = contentService.getContent(record.get("content", String.class));
                    if(content == null) throw new UnsupportedOperationException("content " + record.get("content", String.class) + " не найден");
                    // The icon comes from the game type rather than from the row, and the text
                    // column is wrapped in a Message.
                    addQuest(new Quest(
                            record.get("id", Integer.class),
                            record.get("progress", Integer.class),
                            record.get("action", String.class),
                            gameType,
                            content,
                            gameType.getItemStack(),
                            new Message(record.get("text", String.class)),
                            QuestDuration.valueOf(record.get("duration", String.class))
                    ));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // Printed after every row has been tried, so the count leaves out rows that were
            // skipped.
            System.out.println("Загружено " + questMap.size() + " квестов");
        });
    }

    public @Nullable Quest getQuest(int questId) {
        synchronized (questMap) {
            return questMap.get(questId);
        }
    }

    public @NotNull Stream<Quest> getQuests() {
        synchronized (questMap) {
            // Values are copied into an array while the lock is held, so the stream is a snapshot
            // that later addQuest calls do not change.
            return Stream.of(questMap.values(new Quest[0]));
        }
    }

    public void addQuest(@NotNull Quest quest) {
        synchronized (questMap) {
            questMap.put(quest.getId(), quest);
        }
    }

    public void get(@NotNull Session user, @NotNull Consumer<QuestSessionInfo> consumer) {
        // The loader turns the player's rows into an id-keyed map and passes a new
        // QuestSessionInfo to load; the caller's consumer is wrapped to run on the primary thread.
        user.getMetadata("quests", BukkitUtils.primaryThread(consumer), load -> loadQuestProgress(user, questProgresses -> {
            TIntObjectHashMap<QuestProgress> questProgressMap = new TIntObjectHashMap<>();
            questProgresses.forEach(questProgress -> {
                questProgressMap.put(questProgress.getQuest().getId(), questProgress);
            });
            load.accept(new QuestSessionInfo(user, questProgressMap));
        }));
    }

    public void loadQuestProgress(@NotNull Session session, @NotNull Consumer<Stream<QuestProgress>> consumer) {
        AsyncScheduler.run(() -> {
            // The query result is fetched at once, but the mapping below runs lazily when the
            // consumer walks the stream.
            Stream<QuestProgress> questProgressStream = SQL.getJooq().fetch("SELECT * FROM `player_quests` WHERE player_id=?", session.getId()).stream()
                    .map(record -> {
                        // Rows for quest ids missing from questMap, such as quests that failed to
                        // load, map to null and are filtered out.
                        Quest quest = getQuest(record.get("quest_id", int.class));
                        if(quest!=null) {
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
        AsyncScheduler.run(() -> {
            // Stores the given absolute value rather than a delta, and leaves the in-memory
            // QuestProgress unchanged.
            SQL.getJooq().execute("UPDATE player_quests SET progress=? WHERE quest_id=? AND player_id=?", progress, questProgress.getQuest().getId(), questProgress.getUser().getId());
        });
    }

    public void finishQuest(@NotNull QuestProgress questProgress) {
        // Pushes the start one day ahead so that isAvailable stays false until then; the database
        // row also resets progress to 0.
        final long time = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
        get(questProgress.getUser(), questSessionInfo -> {
            // Updates the cached copy delivered through get, so the change applies on the primary
            // thread.
            questSessionInfo.getCurrentQuests().get(questProgress.getQuest().getId()).setStartTime(time);
        });
        AsyncScheduler.run(() -> {
            // The database computes its own NOW(), so the stored time can differ slightly from the
            // time computed above.
            SQL.getJooq().execute("UPDATE `player_quests` SET `time`=NOW() + INTERVAL 1 DAY, `progress`=0 WHERE quest_id=? AND player_id=?",
                    questProgress.getQuest().getId(), questProgress.getUser().getId());
        });
    }

    public void startQuestProgress(@NotNull QuestProgress questProgress) {
        // The row's time comes from CURRENT_TIMESTAMP, while the in-memory QuestProgress keeps the
        // start time its creator gave it.
        AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO player_quests (`player_id`, `quest_id`, `progress`, `time`) VALUES (?,?,?,CURRENT_TIMESTAMP)",
                questProgress.getUser().getId(), questProgress.getQuest().getId(), questProgress.getQuestProgress()));
    }

    /**
     * Nothing reloads here; quests are read only in onEnable.
     */
    @Override
    public void afterConfigReload() {
    }

}
