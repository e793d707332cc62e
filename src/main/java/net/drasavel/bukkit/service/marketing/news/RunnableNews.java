/*
 * Each run picks a random group domain, downloads its posts through News, chooses one at random
 * and sends it to players whose session language is RU. formatter cuts the text to six non-empty
 * lines and the configured length, adds the prefix to every line and fills the RU news template
 * with the text and the post address.
 */
package net.drasavel.bukkit.service.marketing.news;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.apache.commons.lang3.StringUtils;

public class RunnableNews implements Runnable {

    private static final Logger log = Logger.getLogger(RunnableNews.class.getName());

    private final NewsService newsService;
    private final Random random = new Random();

    RunnableNews(NewsService newsService) {
        this.newsService = newsService;
    }

    @Override
    public void run() {
        String randomDomain = newsService.getGroupDomains().get(random.nextInt(newsService.getGroupDomains().size()));
        // A new News on each run, so the post suffix is appended to a fresh base address every
        // time.
        News news = new News(newsService.getRequestUrl(), randomDomain, newsService.getPostsCount());
        List<News.NewsDisplay> newsList = news.downloadNews();
        // Null means the download failed; both cases skip this tick until the next timer run.
        if (newsList == null || newsList.isEmpty()) return;

        News.NewsDisplay display = newsList.get(random.nextInt(newsList.size()));
        // Must run before getDisplayUrl below, or the logged and sent address is only the base
        // wall URL.
        display.buildDisplayUrl();
        log.info("Пишем игрокам новости из источника - " + news.getDisplayUrl());
        String newsOne = display.getText();
        String formatted = formatter(newsOne, newsService, news.getDisplayUrl());
        Session.getSessions().forEach(session -> {
            // Only RU sessions receive the text, matching the RU template used in formatter.
            if (session.getLang().equals(Lang.RU)) session.getPlayer().sendMessage(formatted);
        });
    }

    static String formatter(String newsOne, NewsService newsService, String url) {

        newsOne = newsOne.trim();
        List<String> lines = new ArrayList<>();
        // Blank lines are skipped and at most six non-empty lines are kept.
        for (String line : newsOne.split("\n")) {
            line = line.trim();
            if (!line.isEmpty()) lines.add(line);
            if (lines.size() >= 6) break;
        }
        newsOne = String.join("\n", lines).trim();

        // The length cut comes after the line limit; with limit 300, a 350-character text becomes
        // its first 300 characters plus "...", 303 in all.
        if (newsOne.length() > newsService.getLimitLengthNews())
            newsOne = newsOne.substring(0, newsService.getLimitLengthNews()) + "...";
        newsOne = newsOne.trim();

        String prefix = Message.getTranslation("формат_новостей_prefix", Lang.RU);
        // The prefix goes before the first line and replaces every newline, so each kept line
        // starts with it.
        newsOne = prefix + StringUtils.replace(newsOne, "\n", prefix);
        // Fills %text% and %url% in the RU template.
        return Message.getTranslation("формат_новостей", Lang.RU, "%text%", newsOne, "%url%", url);
    }
}
