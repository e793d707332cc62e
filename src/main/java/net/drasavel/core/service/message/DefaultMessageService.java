/*
 * Holds every language's texts in one volatile snapshot, which load rebuilds from the database,
 * the translation server or the local files and then swaps in whole. find reads that snapshot
 * without locking and counts each key it is asked for. A one-minute timer flushes those counts to
 * the database and zeroes them. load is synchronized, so only one reload at a time builds a
 * snapshot. Each reload also diffs every language against the previous snapshot and keeps the
 * result per language.
 */
package net.drasavel.core.service.message;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.InitBeforeAll;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.MessageService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.jooq.Record;
import org.springframework.stereotype.Service;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * The texts behind {@link Message}: the source (RU) texts from the table {@code messages}, the
 * other languages from the translation server (base.yml {@code translation-url}: GET URL/LANG gives
 * a JSON object key → text, POST URL/LANG stores one) or from the files
 * {@code message/LANG.yml} in the plug-in's folder, which every download refreshes. Key uses are
 * counted into {@code message_uses} once a minute.
 */
@Service
@InitBeforeAll
public class DefaultMessageService extends ConfigurableService implements MessageService {
    private static final Logger log = Logger.getLogger(DefaultMessageService.class.getName());
    private static final Gson gson = new Gson();
    /**
     * Connecting times out after 3 seconds; each request also sets its own 30-second limit.
     */
    private static final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();
    /**
     * Static and shared, keyed by the lower-cased key that find counts.
     */
    private static final Map<String, AtomicInteger> uses = new ConcurrentHashMap<>();
    /**
     * Starts as an empty map for every language, so find works before the first load without null
     * checks.
     */
    private static volatile Map<Lang, Map<String, String>> translations = emptyTranslations();

    private final Map<Lang, ReloadLangStatistic> reloadLangStatistics = new ConcurrentHashMap<>();
    private ScheduledFuture<?> usesTimer;

    private static Map<Lang, Map<String, String>> emptyTranslations() {
        Map<Lang, Map<String, String>> empty = new EnumMap<>(Lang.class);
        for (Lang lang : Lang.getValues()) {
            empty.put(lang, Map.of());
        }
        return empty;
    }

    @PostConstruct
    public void init() {
        // The first load runs synchronously at startup, reads from the server and uploads nothing.
        // The counter flush first runs a minute later.
        load(true, false);
        usesTimer = AsyncScheduler.timer(DefaultMessageService::saveUses, 1, 1, TimeUnit.MINUTES);
    }

    @PreDestroy
    public void shutdown() {
        // The timer is cancelled first and then one last flush runs, so counts from the final
        // minute still reach the table.
        AsyncScheduler.cancel(usesTimer);
        saveUses();
    }

    /**
     * The text of the key (without "lang:") in the language, else in RU; null when missing.
     * Counts the use.
     */
    public static String find(String key, Lang lang) {
        key = key.toLowerCase(Locale.ROOT);
        uses.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
        Map<Lang, Map<String, String>> all = translations;
        // The snapshot is read once into a local variable, so both lookups see the same load. A
        // null language goes straight to the RU texts.
        String text = lang == null ? null : all.get(lang).get(key);
        return text != null ? text : all.get(Lang.RU).get(key);
    }

    /** Reloads at once from the database and the translation server. */
    @Override
    public void reload() {
        // The config is reloaded before load, so load reads the current translation-url.
        getConfig().reload();
        load(true, false);
    }

    /**
     * Reloads in the background, then passes the changes of every language to the callback.
     *
     * @param fromRemote    false: read the translations from the local files only
     * @param uploadSources first send the source texts to the translation server
     */
    public void reload(boolean fromRemote, boolean uploadSources, Consumer<Map<Lang, ReloadLangStatistic>> callback) {
        // The callback runs on the scheduler's thread, not the caller's.
        AsyncScheduler.run(() -> callback.accept(load(fromRemote, uploadSources)));
    }

    /** The changes of the last reload by language. */
    public Map<Lang, ReloadLangStatistic> getReloadLangStatistics() {
        // The live map: a later reload overwrites an entry, and languages keep their last entry.
        return reloadLangStatistics;
    }

    private synchronized Map<Lang, ReloadLangStatistic> load(boolean fromRemote, boolean uploadSources) {
        Map<String, String> sources = new HashMap<>();
        for (Record record : SQL.getJooq().fetch("SELECT `key`, `message` FROM `messages`")) {
            String key = record.get("key", String.class);
            String message = record.get("message", String.class);
            if (key != null && message != null) {
                // Keys are lower-cased to match find. Two rows differing only in case collapse
                // into one, and the row fetched later wins.
                sources.put(key.toLowerCase(Locale.ROOT), message);
            }
        }
        if (uploadSources) {
            upload(sources);
        }

        Map<Lang, Map<String, String>> loaded = new EnumMap<>(Lang.class);
        Map<Lang, ReloadLangStatistic> statistics = new EnumMap<>(Lang.class);
        for (Lang lang : Lang.getValues()) {
            Map<String, String> texts = new HashMap<>();
            (lang == Lang.RU ? sources : loadTranslations(lang, fromRemote))
                    .forEach((key, text) -> texts.put(key.toLowerCase(Locale.ROOT), Message.colorize(text)));
            loaded.put(lang, texts);
            // The new texts are compared with the snapshot still in use, so the statistic
            // describes this reload's change.
            statistics.put(lang, compare(translations.get(lang), texts, sources));
        }
        // Published only once every language is built, so a reader never sees a mix of old and
        // new.
        translations = loaded;
        reloadLangStatistics.putAll(statistics);
        log.info("Загрузили сообщения: " + sources.size() + " исходных, переводы " + loaded.keySet());
        return statistics;
    }

    /**
     * Example: before holds a, b; after holds a changed, plus c; sources hold a, c, d. That gives
     * added 1 (c), modified 1 (a), removed 1 (b), and a share of 2/3.
     */
    private static ReloadLangStatistic compare(Map<String, String> before, Map<String, String> after, Map<String, String> sources) {
        int added = 0;
        int modified = 0;
        int translated = 0;
        for (Map.Entry<String, String> entry : after.entrySet()) {
            String old = before.get(entry.getKey());
            if (old == null) {
                added++;
            } else if (!old.equals(entry.getValue())) {
                modified++;
            }
            if (sources.containsKey(entry.getKey())) {
                translated++;
            }
        }
        int removed = (int) before.keySet().stream().filter(key -> !after.containsKey(key)).count();
        // With no sources the share is 0 rather than a division by zero. For RU, after equals
        // sources, so the share is 1.
        return new ReloadLangStatistic(added, removed, modified, sources.isEmpty() ? 0 : (double) translated / sources.size());
    }

    private String translationUrl(Lang lang) {
        // GET on this URL downloads a language, and POST on the RU URL uploads the sources.
        return ServerUtils.getBaseConfig().getString("translation-url") + "/" + lang.getName();
    }

    private File translationFile(Lang lang) {
        return new File(getPlatform().getPluginDirectory(), "message/" + lang.getName() + ".yml");
    }

    /** From the server (saved to the local file), else from the local file. */
    private Map<String, String> loadTranslations(Lang lang, boolean fromRemote) {
        File file = translationFile(lang);
        if (fromRemote) {
            try {
                HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(translationUrl(lang)))
                        .timeout(Duration.ofSeconds(30)).GET().build(), HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    throw new IOException("ответ " + response.statusCode());
                }
                // The server's JSON object is read as key to text; a body that is not such an
                // object throws and falls back to the file.
                Map<String, String> remote = gson.fromJson(response.body(), new TypeToken<Map<String, String>>() {}.getType());
                DumperOptions options = new DumperOptions();
                options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
                options.setAllowUnicode(true);
                // Block style, no line wrapping and unescaped Unicode keep each text on one
                // readable line. The TreeMap sorts the keys in the file.
                options.setWidth(Integer.MAX_VALUE);
                file.getParentFile().mkdirs();
                Files.writeString(file.toPath(), new Yaml(options).dump(new TreeMap<>(remote)), StandardCharsets.UTF_8);
                return remote;
            } catch (IOException | RuntimeException e) {
                log.warning("Не удалось загрузить переводы " + lang + " с сервера переводов: " + e + ", читаем " + file);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the local file is still read below.
                Thread.currentThread().interrupt();
            }
        }
        Map<String, String> local = new HashMap<>();
        if (file.exists()) {
            try {
                Object yaml = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
                // A file whose root is not a mapping gives no texts. Entries with a null key or
                // null value are skipped, and other values are stored as their string form.
                if (yaml instanceof Map) {
                    ((Map<?, ?>) yaml).forEach((key, text) -> {
                        if (key != null && text != null) {
                            local.put(key.toString(), text.toString());
                        }
                    });
                }
            } catch (IOException | RuntimeException e) {
                log.warning("Не удалось прочитать " + file + ": " + e);
            }
        }
        return local;
    }

    private void upload(Map<String, String> sources) {
        try {
            // The sources are sent as one JSON object to the RU address.
            HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(translationUrl(Lang.RU)))
                    .timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(sources), StandardCharsets.UTF_8))
                    .build(), HttpResponse.BodyHandlers.ofString());
            // The status is only logged; load goes on with the download either way.
            log.info("Отправили " + sources.size() + " исходных сообщений на сервер переводов, ответ " + response.statusCode());
        } catch (IOException e) {
            log.warning("Не удалось отправить исходные сообщения на сервер переводов: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static synchronized void saveUses() {
        // getAndSet(0) takes each count and zeroes it atomically, so uses made during the flush
        // land in the next one. Keys with 0 are skipped, and keys are never removed from the map.
        Object[][] rows = uses.keySet().stream()
                .map(key -> new Object[]{key, uses.get(key).getAndSet(0)})
                .filter(row -> (Integer) row[1] > 0)
                .toArray(Object[][]::new);
        if (rows.length > 0) {
            // The upsert adds to the stored total. A key already holding 10 that was used 3 more
            // times becomes 13.
            SQL.getJooq().batch("INSERT INTO `message_uses` (`key`, `count`) VALUES (?, ?) "
                    + "ON DUPLICATE KEY UPDATE `count` = `count` + VALUES(`count`)", rows).execute();
        }
    }
}
