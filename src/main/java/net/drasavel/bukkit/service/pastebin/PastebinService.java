/*
 * Uploads text to pastebin on a dedicated background thread and passes the response string to a
 * callback run through Scheduler. The keys come from the service config and are read again on each
 * config reload. Each paste copies the keys current at submission into a PastebinPost, and the
 * single worker runs the posts in submission order.
 */
package net.drasavel.bukkit.service.pastebin;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.util.URLUtils;

import org.springframework.stereotype.Service;

@Deprecated
@Service
public class PastebinService extends ConfigurableService {

    private String devKey;
    private String userKey;

    /**
     * With one worker thread, posts run one at a time and the caller does not wait for them.
     */
    private final ExecutorService service = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
            .setNameFormat("Pastebin %d")
            .build());

    /**
     * Runs at startup through PostConstruct and again on each config reload, so key changes apply
     * to later pastes.
     */
    @Override
    @PostConstruct
    public void afterConfigReload() {
        Config config = getConfig();
        config.setDescription("api-dev-key можно узнать тут http://pastebin.com/api\n" +
                "api-user-key - нужно для приватных постов");
        devKey = config.getOrSet("api-dev-key", "YOUR_PASTEBIN_DEV_KEY");
        userKey = config.getOrSet("api-user-key", "");
    }

    @PreDestroy
    private void shutdownExecutor() {
        // Stops accepting new posts, while already submitted posts still run.
        service.shutdown();
    }

    /**
     * @param callback вызывается синхронно
     */
    public Future<?> paste(String name, String text, Consumer<String> callback) {
        // The keys are read at submission, so a reload afterwards does not change a queued post.
        PastebinPost post = new PastebinPost(name, text, userKey, devKey, callback);
        return service.submit(post::request);
    }

    public void paste(String text, Consumer<String> callback) {
        paste("", text, callback);
    }

    public static class PastebinPost {

        private final String name, text, api_user_key, api_dev_key;
        private final Consumer<String> consumer;

        public PastebinPost(String name, String text, @Nullable String api_user_key, String api_dev_key, Consumer<String> consumer) {
            this.name = name;
            this.text = text;
            // A null user key becomes empty, so the form always carries a value for it.
            this.api_user_key = api_user_key == null ? "" : api_user_key;
            this.api_dev_key = api_dev_key;
            this.consumer = consumer;
        }

        public void request() {
            String result = URLUtils.postRequest("https://pastebin.com/api/api_post.php",
                    "api_option", "paste",
                    "api_user_key", api_user_key,
                    "api_paste_private", "0",
                    "api_paste_name", name,
                    "api_paste_expire_date", "10M",
                    "api_paste_format", "text",
                    "api_dev_key", api_dev_key,
                    "api_paste_code", text
            );

            // The response goes to the consumer through Scheduler rather than on the pastebin
            // thread.
            Scheduler.run(() -> consumer.accept(result));
        }
    }
}
