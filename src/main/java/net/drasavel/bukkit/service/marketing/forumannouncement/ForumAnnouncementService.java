/*
 * Periodically picks a random unlocked thread from a forum listing page, downloads its first post,
 * condenses it into a short chat message and broadcasts it to Russian-language players.
 * Configuration is read in onEnable, which also starts the timer. onDisable cancels it, and a
 * config reload runs both in that order. getOpenThreads fetches the listing, getPreview takes the
 * thread link, and getAnnounceText fetches and strips the post. The timer body and testMessage
 * share the same formatting steps; testMessage sends only to a single session.
 */
package net.drasavel.bukkit.service.marketing.forumannouncement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Click;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.util.RandomUtils;
import net.drasavel.core.util.Try;

import org.jooq.tools.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.springframework.stereotype.Service;

@Service
@SuppressWarnings("UnstableApiUsage")
public class ForumAnnouncementService extends ConfigurableService {

    /**
     * Sent as the User-Agent header on both the listing request and the thread request.
     */
    private final String AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.70 Safari/537.36";
    private String baseUrl;
    private String announceUrl;
    /**
     * Maximum character count of the trimmed post text before it is cut and "..." is appended.
     */
    private int chatSubstringIndex;
    /**
     * Handle of the repeating task from onEnable, kept so onDisable can cancel it before a reload
     * schedules a new one.
     */
    private ScheduledFuture announceTask;

    @Override
    public void afterConfigReload() {
        // Cancelling first prevents the old timer from continuing alongside the one onEnable
        // creates, which would double the broadcasts.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        Config config = getConfig();
        config.setDescription("base-url: основная ссылка на форум, слешка в конце быть не должно\n" +
                "announce-url: ссылка откуда брать открытые темы\n" +
                "chat-limit: лимит длины строки в чате (обрежет текст, взятый из темы)\n" +
                "delay: периодичность работы таймера (в секундах)");

        // getOrSet returns the stored value, or writes and returns the default when the key is
        // absent. baseUrl is concatenated directly with announceUrl and with each thread href.
        baseUrl = config.getOrSet("base-url", "https://forum.mcnetwork.example");
        announceUrl = config.getOrSet("announce-url", "/ru/index.php?forums/nabor/");
        chatSubstringIndex = config.getOrSet("chat-limit", 300);

        // Used as both the initial delay and the period, so with the default 1200 the first
        // broadcast comes 20 minutes after enabling, then every 20 minutes.
        int announceDelay = config.getOrSet("delay", 1200);
        announceTask = AsyncScheduler.timer(() -> {
            List<Element> openThreads = getOpenThreads();
            if (!openThreads.isEmpty()) {
                // Each run picks independently, so the same thread can be announced on consecutive
                // runs.
                Element threadPreview = getPreview(RandomUtils.getRandomObject(openThreads));
                String titleText = threadPreview.text();
                String href = threadPreview.attr("href");

                String announceText = getAnnounceText(href);
                if (announceText == null) {
                    return;
                }
                // Keeps at most the first six non-blank lines, each trimmed. For example, "a\n\n
                // b  \nc" becomes "a\nb\nc".
                announceText = Arrays.stream(announceText.split("\n"))
                        .filter(s -> !s.trim().isEmpty()).limit(6).map(String::trim)
                        .collect(Collectors.joining("\n"));
                // Example with limit 300: a 450-character text becomes its first 300 characters
                // plus "...", 303 in total.
                if (announceText.length() > chatSubstringIndex) {
                    announceText = announceText.substring(0, chatSubstringIndex) + "...";
                }
                String prefix = Message.getTranslation("формат_новостей_prefix", Lang.RU);
                // Every newline is replaced by the prefix and one more prefix is prepended, so
                // "a\nb" becomes prefix+"a"+prefix+"b".
                announceText = prefix + StringUtils.replace(announceText, "\n", prefix);


                String message = Message.getTranslation("forum.announcement", Lang.RU,
                        "{title}", titleText,
                        "{text}", announceText);
                ChatComponent urlDisplay = new ChatComponent();
                urlDisplay.addText(Message.getTranslation("forum.announcement.url", Lang.RU),
                        Click.open_url, baseUrl + href);
                // The translated message goes first and the clickable link text, which opens
                // baseUrl plus the thread href, follows it.
                urlDisplay.addFirstText(message);
                Session.getSessions().forEach(session -> {
                    // Only sessions whose language is RU receive the broadcast; all translations
                    // above are fetched in RU.
                    if (session.getLang().equals(Lang.RU)) {
                        urlDisplay.send(session.getPlayer());
                    }
                });
            }
        }, announceDelay, announceDelay, TimeUnit.SECONDS);
    }

    @PreDestroy
    public void onDisable() {
        if (announceTask != null) {
            try {
                // With false, a run already in progress finishes instead of being interrupted; any
                // exception from cancel is discarded.
                announceTask.cancel(false);
            } catch (Exception ignored) {
            }
        }
    }

    private List<Element> getOpenThreads() {
        // If the request or parsing throws, Try.ignore yields the empty list, so the caller sees
        // "no open threads" and sends nothing.
        return Try.ignore(() -> {
            Document document = Jsoup.connect(baseUrl + announceUrl)
                    .userAgent(AGENT).get();

            // keep only threads whose status block has no "locked" marker
            return document.getElementsByClass("structItem-cell structItem-cell--main").stream()
                    .filter(el -> el.getElementsByClass("structItem-statuses").stream()
                            .anyMatch(elem ->
                                    elem.getElementsByClass("structItem-status structItem-status--locked").isEmpty()))
                    .collect(Collectors.toList());
        }, new ArrayList<>());
    }

    private Element getPreview(Element openThread) {
        // Takes the first element carrying the preview-tooltip marker; its text is used as the
        // title and its href as a path relative to baseUrl.
        return openThread.getElementsByAttributeValueContaining("data-xf-init", "preview-tooltip").get(0);
    }

    private String getAnnounceText(String href) {
        // On any failure this returns null, and the caller sends nothing.
        return Try.ignore(() -> {
            Document thread = Jsoup.connect(baseUrl + href).userAgent(AGENT).get();
            // first post body with HTML tags stripped
            return Parser.unescapeEntities(thread.getElementsByClass("bbWrapper").get(0).toString().replaceAll("</?[A-Za-z]+[^>]*>", ""), false);
        }, (String) null);
    }

    /**
     * Runs the same fetch and format steps as the timer, but sends only to the given session,
     * whatever its language. Nothing is sent when there are no open threads or the post fetch
     * fails.
     */
    void testMessage(Session session) {
        List<Element> openThreads = getOpenThreads();
        if (!openThreads.isEmpty()) {
            Element threadPreview = getPreview(RandomUtils.getRandomObject(openThreads));
            String titleText = threadPreview.text();
            String href = threadPreview.attr("href");

            String announceText = getAnnounceText(href);
            if (announceText == null) {
                return;
            }
            announceText = Arrays.stream(announceText.split("\n"))
                    .filter(s -> !s.trim().isEmpty()).limit(6).map(String::trim)
                    .collect(Collectors.joining("\n"));
            if (announceText.length() > chatSubstringIndex) {
                announceText = announceText.substring(0, chatSubstringIndex) + "...";
            }
            String prefix = Message.getTranslation("формат_новостей_prefix", Lang.RU);
            announceText = prefix + StringUtils.replace(announceText, "\n", prefix);

            String message = Message.getTranslation("forum.announcement", Lang.RU,
                    "{title}", titleText,
                    "{text}", announceText);
            ChatComponent urlDisplay = new ChatComponent();
            urlDisplay.addText(Message.getTranslation("forum.announcement.url", Lang.RU),
                    Click.open_url, baseUrl + href);
            urlDisplay.addFirstText(message);
            urlDisplay.send(session.getPlayer());
        }
    }

}
