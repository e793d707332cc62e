/*
 * Posts text to Pastebin on a single background thread as a public paste that expires after ten
 * minutes. The API's response string is passed to the caller's consumer through Scheduler.run.
 * Keys are read from config on each reload and captured per paste, and the executor is shut down
 * when the bean is destroyed.
 */
package net.drasavel.bukkit.service.utils.pastebin;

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

    @Override
    @PostConstruct
    public void afterConfigReload() {

        Config config = getConfig();
        config.setDescription("api-dev-key можно узнать тут http://pastebin.com/api\napi-user-key - нужно для приватных постов");

        // If the keys are missing, a placeholder dev key and an empty user key are stored.
        devKey = config.getOrSet("api-dev-key", "YOUR_PASTEBIN_DEV_KEY");
        userKey = config.getOrSet("api-user-key", "");
    }

    /**
     * One thread, so pastes run one at a time in submission order.
     */
    private final ExecutorService service = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("Pastebin %d").build());

    @PreDestroy
    private void shutdownExecutor() {
        // Queued pastes still finish, but a paste submitted after this is rejected by the
        // executor.
        service.shutdown();
    }

    public Future<?> paste(String name, String text, Consumer<String> consumer) {

        // Keys are copied now, so a reload after this call does not change this paste.
        PastebinPost pastebinPost = new PastebinPost(name, text, userKey, devKey, consumer);
        return service.submit(pastebinPost::request);
    }

    public void paste(String text, Consumer<String> consumer) {
        paste("", text, consumer);
    }

    public static class PastebinPost {

        private final String name;
        private final String text;
        private final String api_user_key;
        private final String api_dev_key;
        private final Consumer<String> consumer;

        public PastebinPost(String name, String text, @Nullable String api_user_key, String api_dev_key, Consumer<String> consumer) {

            this.name = name;
            this.text = text;
            // A null user key is sent as an empty string.
            this.api_user_key = api_user_key==null?"":api_user_key;
            this.api_dev_key = api_dev_key;
            this.consumer = consumer;
        }

        public void request() {

            String result = URLUtils.postRequest(
                    "https://pastebin.com/api/api_post.php",
                    "api_option",
                    "paste",
                    "api_user_key",
                    api_user_key,
                    "api_paste_private",
                    "0",
                    "api_paste_name",
                    name,
                    "api_paste_expire_date",
                    "10M",
                    "api_paste_format",
                    "text",
                    "api_dev_key",
                    api_dev_key,
                    "api_paste_code",
                    text);

            // The consumer runs through Scheduler.run rather than on the Pastebin thread.
            Scheduler.run(() -> consumer.accept(result));
        }
    }
}
