package net.drasavel.bukkit.service.utils.detectcheat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.player.chunk.PlayerChunkService;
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

@RegexProfile({"minigame", "pvp.*", "atlas.*"})
@Service
public class DetectCheatService extends ConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(DetectCheatService.class.getName());
    private List<String> files;
    private boolean kickCheatOnJoin;
    private boolean kickModifiedOnJoin;

    @Autowired
    private PlayerChunkService playerChunkService;
    @Autowired
    private PlayerLoggerService loggerService;

    @PostConstruct
    public void onInit() {
        // Every 10 seconds, a probe with no answer for more than 5 seconds is ended as MODIFIED. A
        // silent client is therefore reported 5 to 15 seconds after its last probe.
        Scheduler.timer(() -> {
            long current = System.currentTimeMillis();

            for (Session session : Session.getSessions()) {
                // With a try per session, one failing session does not stop the sweep for the
                // others.
                try {
                    Check check = (Check) session.getMetadata("detectcheat");

                    if (check != null && current - check.getLastCheck() > 5000) {
                        log.info("Игрок " + session.getName() + " не отвечает на установку ресурс пака " + check.getFile() +
                                ", это чит.");

                        session.removeMetadata("detectcheat");
                        check.getConsumer().accept(Result.MODIFIED);

                        loggerService.log(session.getId(), "Обнаружен модифицированный клиент. Ответа на проверку файла " + check.getFile() +
                                " не было.");
                    }
                } catch (Exception e) {
                    log.severe("Error check " + session);
                    e.printStackTrace();
                }
            }
        }, 10, 10, TimeUnit.SECONDS);

        // Config is loaded once at startup, not only on reload.
        afterConfigReload();
    }

    @Override
    public void afterConfigReload() {
        getConfig().setDescription("files - список файлов, которые создают читы\n" +
                "        ../ - корень папки майнкрафт\n" +
                "kick-cheat-on-join - кикать ли читеров при входе на сервер");
        // distinct() drops repeated paths so no file is probed twice.
        files = getConfig().getOrSet("files", Collections.singletonList("../wurst/modules.json"))
                .stream().distinct().collect(Collectors.toList());
        kickCheatOnJoin = getConfig().getOrSet("kick-cheat-on-join", false);
        kickModifiedOnJoin = getConfig().getOrSet("kick-modified-on-join", false);
    }

    // Only protocol version 47 is probed. Starting a new probe replaces any running one, and the
    // old consumer is then never called.
    public void detect(Session session, Consumer<Result> consumer) {
        int version = session.getVersion();

        if (version != 47) {
            consumer.accept(Result.ERROR_UNSUPPORTED);
            return;
        }

        log.info("Начинаем проверять игрока " + session.getName() + " на наличие файлов от читов.");
        // Iterates a copy, so a config reload mid-probe leaves this iterator intact. An empty list
        // ends at once with NO_CHEAT.
        session.setMetadata("detectcheat", new Check("", new ArrayList<>(files).iterator(), consumer));

        nextFileCheck(session);
    }

    private void nextFileCheck(Session session) {
        Check check = (Check) session.getMetadata("detectcheat");

        if (check != null) {
            if (check.getIterator().hasNext()) {
                String file = check.getIterator().next();
                log.info("Проверяем " + session.getName() + ", файл " + file);

                // Probe for a local client file by offering it as a resource pack
                session.getPlayer().setResourcePack("level://" + file, "");
                // The timeout is measured from the latest offered file, not from the start of the
                // probe.
                check.setLastCheck(System.currentTimeMillis());
                check.setFile(file);
            } else {
                log.info("Проверка " + session.getName() + " окончена, читов не обнаружено.");

                // Metadata is removed before the consumer runs, so a later status event or sweep
                // cannot report twice.
                session.removeMetadata("detectcheat");
                check.getConsumer().accept(Result.NO_CHEAT);
            }
        }
    }

    @EventHandler
    public void on(PlayerResourcePackStatusEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // ACCEPTED means the offered file exists, so the result is CHEAT. FAILED_DOWNLOAD moves on
        // to the next file. Any other status is left to the timeout sweep.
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
        // Players are probed on join only when at least one kick option is on.
        if (kickCheatOnJoin || kickModifiedOnJoin) {
            Session session = Session.getSession(event.getPlayer());

            detect(session, (result) -> {
                if ((kickCheatOnJoin && result.equals(Result.CHEAT))
                        || (kickModifiedOnJoin && result.equals(Result.MODIFIED))) {
                    log.info("У игрока " + event.getPlayer().getName() + " обнаружены читы, кикнем его через секунд ~7.");

                    // The kick runs only after runOnWatchingChunk fires it, and then a further
                    // Scheduler.later delay of 100.
                    Runnable kickAction = () -> Scheduler.later(() ->
                            event.getPlayer().kickPlayer(Message.getTranslation(result.equals(Result.CHEAT) ? "кик.обнаружены.файлы.чита" : "кик.обнаружен.модицированный.клиент", session.getLang())), 100);

                    playerChunkService.runOnWatchingChunk(session, kickAction);
                }
            });
        }
    }

    // Per-session probe state. file holds the path offered last and is "" until the first offer.
    private static class Check {
        private String file;
        private final Iterator<String> iterator;
        private final Consumer<Result> consumer;
        private long lastCheck;

        private Check(String file, Iterator<String> iterator, Consumer<Result> consumer) {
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

        public void setLastCheck(long lastCheck) {
            this.lastCheck = lastCheck;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public long getLastCheck() {
            return lastCheck;
        }
    }

    public enum Result {
        CHEAT,
        MODIFIED,
        NO_CHEAT,
        ERROR_UNSUPPORTED
    }
}
