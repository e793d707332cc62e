/*
 * Reads the news settings from config, filling defaults and a description, and runs a repeating
 * asynchronous task that sends a random wall post to players. afterConfigReload runs after Spring
 * builds the bean and whenever it is invoked as the ConfigurableService override. It reloads every
 * value, refills the domain list and cancels any running broadcast. Unless the request URL still
 * holds the TOKEN placeholder, it then schedules a new RunnableNews. The getters expose the
 * current values to that task, which reads them on every run.
 */
package net.drasavel.bukkit.service.marketing.news;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.PreventProfile;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;
import org.springframework.stereotype.Service;

/**
 * Скачивает новости с Вк
 * Для работы необходим access-token
 */
@Service
@PreventProfile(regex = true, value = {"atlas.*", ".*stream.*", ".*test.*"})
public class NewsService extends ConfigurableService {

    private static final Logger log = Logger.getLogger(NewsService.class.getName());

    // One final list that is refilled in place, so the reference the getter returns stays valid
    // across reloads.
    private final List<String> groupDomains = new LinkedList<>();
    /**
     * Максимальная длина отображаемой новости. Все что будет далее - сбросится
     */
    private int limitLengthNews;
    /**
     * Задержка отображения новостей в секундах.
     */
    private int delayShowNews;
    private int postsCount;

    private String requestUrl;

    // Handle of the timer scheduled below; null until the first schedule.
    private BukkitTask broadcastTask;

    @Override
    @PostConstruct
    public void afterConfigReload() {
        Config config = getConfig();
        // The default request has TOKEN in place of an access token, which the check further down
        // uses to keep news switched off.
        config.setDefault("request-url",
                "https://api.vk.com/method/wall.get?domain=%domain%&access_token=TOKEN&count=%posts%&v=5.87");
        requestUrl = config.getString("request-url");
        config.setDescription(
                "Новости, которые берутся из ВК\n" +
                "request-url - ссылка на запрос\n" +
                        "limit-length-news - максимальная длина текста новости (будет обрезать)\n" +
                        "delay-show-news - период показа новостей в секундах\n" +
                        "posts-count - кол-во постов из группы для обработки\n" +
                "groups - список доменов групп, среди которых будет производиться поиск\n" +
                        "Плейсхолдер %domain% необязателен, можно заменить на любой подходящий и не беспокоиться.\n" +
                        "%posts% лучше не трогать, а указать число в posts-count"
        );
        config.setIfNotExist("limit-length-news", 300);
        limitLengthNews = config.getInt("limit-length-news");
        config.setIfNotExist("delay-show-news", 600);
        delayShowNews = config.getInt("delay-show-news");
        config.setIfNotExist("posts-count", 4);
        postsCount = config.getInt("posts-count");
        // Cleared first so a reload replaces the domains instead of adding to them.
        groupDomains.clear();
        groupDomains.addAll(config.getOrSet("groups", Arrays.asList("examplegroup", "examplegroup_dev")));


        // Cancelling the old timer before scheduling keeps a reload from leaving two broadcasts
        // running; any error from cancel is ignored.
        if (broadcastTask != null) {
            try {
                broadcastTask.cancel();
            } catch (Exception ignored) {}
        }

        // This return comes after the old task is cancelled, so putting TOKEN back in the URL also
        // stops news.
        if (requestUrl.contains("access_token=TOKEN")) {
            log.warning("Новости отключены из-за отсутствия токена в запросе. Чтобы включить новости, укажите токен в параметре request-url в конфиге "
                    + getConfig().getFile());
            return;
        }
        // Times are in ticks at 20 per second: the first run comes after 200 ticks (10 s), then
        // every delayShowNews × 20 ticks, so the default 600 gives 12000.
        broadcastTask = Bukkit.getScheduler().runTaskTimerAsynchronously(LibsPlugin.getInstance(), new RunnableNews(this),
                200, delayShowNews * 20);

    }

    // Returns the live list, not a copy.
    public List<String> getGroupDomains() {
        return groupDomains;
    }

    public int getLimitLengthNews() {
        return limitLengthNews;
    }

    public int getDelayShowNews() {
        return delayShowNews;
    }

    public int getPostsCount() {
        return postsCount;
    }

    public String getRequestUrl() {
        return requestUrl;
    }
}
