package net.drasavel.bukkit.service.detectcheat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.PlayerChunkService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerLoggerService;
import net.drasavel.core.api.RegexProfile;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Сервис проверки клиентов на наличие файлов, которые создают читы.
 */

@RegexProfile({"minigame", "pvp.*", "atlas.*"})
@Service
public class DetectCheatService extends ConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(DetectCheatService.class.getName());

    // Paths to probe, read from config with duplicates removed, so each path is probed once per
    // run.
    private List<String> files;
    private boolean kickCheatOnJoin;
    private boolean kickModifiedOnJoin;

    @Autowired
    private PlayerChunkService playerChunkService;
    @Autowired
    private PlayerLoggerService loggerService;

    @PostConstruct
    public void onInit() {
        // A check waiting since its last probe is reported between about 5 and 15 seconds later,
        // because the scan runs every 10 seconds with a 5-second threshold.
        Scheduler.timer(() -> {
            long current = System.currentTimeMillis();
            for (Session session : Session.getSessions()) {
                try {
                    Check check = (Check) session.getMetadata("detectcheat");
                    if (check != null) {
                        if (current - check.getLastCheck() > 5000) {
                            log.info("Игрок " + session.getName() + " не отвечает на установку ресурс пака " + check.getFile() + ", это чит.");
                            // Metadata is removed before the consumer runs, so a later status
                            // event or timer pass cannot report the same check again.
                            session.removeMetadata("detectcheat");
                            check.getConsumer().accept(Result.MODIFIED);
                            loggerService.log(session.getId(), "Обнаружен модифицированный клиент. Ответа на проверку файла " + check.getFile() + " не было.");
                        }
                    }
                } catch (Exception e) {
                    log.severe("Error check " + session);
                    e.printStackTrace();
                }
            }
        }, 10L, 10L, TimeUnit.SECONDS);
        // Loads the config fields at startup, not only after a reload.
        afterConfigReload();
    }

    @Override
    public void afterConfigReload() {
        getConfig()
                .setDescription("files - список файлов, которые создают читы\n" +
                        "        ../ - корень папки майнкрафт\n" +
                        "kick-cheat-on-join - кикать ли читеров при входе на сервер");
        // The default is a single path when the config has no "files" entry.
        this.files = getConfig().getOrSet("files", Collections.singletonList("../wurst/modules.json"))
                .stream()
                .distinct()
                .collect(Collectors.toList());
        this.kickCheatOnJoin = getConfig().getOrSet("kick-cheat-on-join", false);
        this.kickModifiedOnJoin = getConfig().getOrSet("kick-modified-on-join", false);
    }

    /**
     * Проверяет клиент игрока на наличие файлов из списка files.
     *
     * @param session  проверяемая сессия.
     * @param consumer получатель результата проверки.
     */
    public void detect(Session session, Consumer<Result> consumer) {
        int version = session.getVersion();
        // Only protocol version 47 is probed; any other version gets ERROR_UNSUPPORTED and no
        // metadata is stored.
        if (version != 47) {
            consumer.accept(Result.ERROR_UNSUPPORTED);
            return;
        }
        log.info("Начинаем проверять игрока " + session.getName() + " на наличие файлов от читов.");
        // The iterator runs over a copy taken now, so a config reload during a check does not
        // change its sequence. Starting a new detect replaces any check already stored for the
        // session.
        session.setMetadata("detectcheat", new Check("", new ArrayList<>(files).iterator(), consumer));
        nextFileCheck(session);
    }

    /**
     * Запускает проверку следующего файла у проверяемого игрока.
     */
    private void nextFileCheck(Session session) {
        Check check = (Check) session.getMetadata("detectcheat");
        if (check != null) {
            if (check.getIterator().hasNext()) {
                String file = check.getIterator().next();
                log.info("Проверяем " + session.getName() + ", файл " + file);
                // The path is sent as a resource pack URL, and the timestamp set below starts the
                // 5-second wait used by the timer.
                session.getPlayer().setResourcePack("level://" + file, "");
                check.setLastCheck(System.currentTimeMillis());
                check.setFile(file);
            } else {
                log.info("Проверка " + session.getName() + " окончена, читов не обнаружено.");
                session.removeMetadata("detectcheat");
                check.getConsumer().accept(Result.NO_CHEAT);
            }
        }
    }

    @EventHandler
    public void on(PlayerResourcePackStatusEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // Events count only while a check is stored. Statuses other than ACCEPTED and
        // FAILED_DOWNLOAD are ignored, which leaves the check to the timer.
        Check check = (Check) session.getMetadata("detectcheat");
        if (check != null) {
            if (event.getStatus().equals(PlayerResourcePackStatusEvent.Status.ACCEPTED)) {
                log.info("Последний проверяемый файл " + check.getFile() + " находится у " + session.getName() + ", чит обнаружен.");
                session.removeMetadata("detectcheat");
                check.getConsumer().accept(Result.CHEAT);
                loggerService.log(session.getId(), "Обнаружен чит: " + check.getFile());
            } else if (event.getStatus().equals(PlayerResourcePackStatusEvent.Status.FAILED_DOWNLOAD)) {
                nextFileCheck(session);
            }
        }
    }

    @EventHandler
    public void on(PlayerJoinEvent event) {
        // Detection runs only if at least one kick flag is set, and the consumer kicks only for
        // the result type whose flag is enabled.
        if (kickCheatOnJoin || kickModifiedOnJoin) {
            Session session = Session.getSession(event.getPlayer());
            detect(session, (result) -> {
                if ((kickCheatOnJoin && result.equals(Result.CHEAT))
                        || (kickModifiedOnJoin && result.equals(Result.MODIFIED))) {

                    log.info("У игрока " + event.getPlayer().getName() + " обнаружены читы, кикнем его через секунд ~7.");

                    // Waits until runOnWatchingChunk fires for the session, then schedules the
                    // kick with a delay of 100. The result picks the kick message key.
                    playerChunkService.runOnWatchingChunk(session, () -> Scheduler.later(() -> event.getPlayer().kickPlayer(Message.getTranslation(
                            result.equals(Result.CHEAT) ? "кик.обнаружены.файлы.чита" : "кик.обнаружен.модицированный.клиент", session.getLang())), 100L));
                }
            });
        }
    }

    // Holds one session's run: the path currently probed, the remaining paths, the consumer for
    // the result, and the time the last probe was sent.
    private static class Check {

        private String file;
        private final Iterator<String> iterator;
        private final Consumer<Result> consumer;
        private long lastCheck;

        private Check(final String file, final Iterator<String> iterator, final Consumer<Result> consumer) {
            this.file = file;
            this.iterator = iterator;
            this.consumer = consumer;
        }

        public String getFile() {
            return file;
        }

        public Consumer<Result> getConsumer() {
            return consumer;
        }

        public Iterator<String> getIterator() {
            return iterator;
        }

        public void setLastCheck(final long lastCheck) {
            this.lastCheck = lastCheck;
        }

        public void setFile(final String file) {
            this.file = file;
        }

        public long getLastCheck() {
            return lastCheck;
        }
    }

    // Exactly one of these values is passed to the consumer for each detect call that completes.
    public enum Result {
        CHEAT, MODIFIED, NO_CHEAT, ERROR_UNSUPPORTED
    }
}
