/*
 * Builds a wall-request URL from a template, then downloads posts from its JSON response and turns
 * them into word-wrapped display entries. The constructor fills the template once. downloadNews
 * opens the URL, reads the whole body and walks response.items up to postsCount entries. It cleans
 * each text, wraps it near 63 characters per line and keeps only posts that are not near-empty.
 * Any read or JSON-shape failure is logged and yields null instead of a list. Each entry can
 * append its post address to the displayUrl of the News that created it.
 */
package net.drasavel.bukkit.service.marketing.news;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.SneakyThrows;

@SuppressWarnings("ThrowablePrintedToSystemOut")
class News {

    private static final Logger log = Logger.getLogger(News.class.getName());

    /**
     * Base address; NewsDisplay.buildDisplayUrl appends to this field in place, so after that call
     * getDisplayUrl returns one post's address.
     */
    private String displayUrl = "https://vk.com/wall";

    private URL requestUrl;

    /**
     * Upper bound on how many items downloadNews turns into entries, and the value substituted for
     * %posts%.
     */
    private int postsCount;

    /**
     * @param request - строка с плейсхолдером %domain%, для подстановки домена группы
     */
    @SneakyThrows
    News(String request, String groupDomain, int postsCount) {
        try {
            // Both placeholders are swapped as plain text; with groupDomain "news" and postsCount
            // 4, "domain=%domain%&count=%posts%" becomes "domain=news&count=4".
            requestUrl = new URL(request.replace("%domain%", groupDomain)
                    .replace("%posts%", String.valueOf(postsCount)));
            this.postsCount = postsCount;
        } catch (MalformedURLException e) {
            // @SneakyThrows lets this checked exception leave the constructor without a throws
            // clause, so callers such as RunnableNews need no try block.
            throw e;
        }
    }

    List<NewsDisplay> downloadNews() {
        try {
            List<NewsDisplay> news = new LinkedList<>();
            Scanner scanner = new Scanner(requestUrl.openStream(), "UTF-8");
            String response;
            try {
                // The \\A delimiter matches only at the start of input, so next() returns the
                // whole body as one token.
                response = scanner.useDelimiter("\\A").next();
            } finally {
                scanner.close();
            }
            if (response == null) return null;
            JsonParser parser = new JsonParser();
            JsonElement responseElement = parser.parse(response);
            // Expects an object whose response.items is an array; a missing key gives null and a
            // wrong type gives IllegalStateException, and the catch below handles both.
            JsonArray items = responseElement.getAsJsonObject().get("response").getAsJsonObject().get("items").getAsJsonArray();
            // Stops at whichever is smaller, the configured count or the number of items returned.
            for (int i = 0; i < postsCount && i < items.size(); i++) {
                JsonObject post = items.get(i).getAsJsonObject();
                String wall = post.get("owner_id").getAsString();
                String postId = post.get("id").getAsString();
                String responseText = post.get("text").getAsString();
                // A run of <br> tags becomes one newline, and the next line drops HTML entities
                // such as &quot;.
                responseText = responseText.replaceAll("(<br/?>)+", "\n");
                responseText = responseText.replaceAll("(&#?[a-zA-Z0-9]+;)","");
                String[] splitWord = responseText.split(" ");
                StringBuilder lines = new StringBuilder();
                StringBuilder line = new StringBuilder();
                // Greedy wrap: each word plus a space goes into line, and once line reaches 63
                // characters it is flushed with a newline; three 30-character words reach 31, 62,
                // then 93, so the break falls after the third.
                for (String aLine : splitWord) {
                    line.append(aLine).append(" ");

                    if (line.length() >= 63) {
                        lines.append(line).append("\n");
                        line.setLength(0);
                    }

                }
                lines.append(line);
                // Drops near-empty posts: an empty text splits into one empty word and leaves " ",
                // length 1.
                if (lines.toString().length() > 2)news.add(new NewsDisplay(lines.toString(),  wall, postId));

            }
            return news;

        } catch (IOException | IllegalStateException | NullPointerException e) {
            log.severe("Не удалось скачать новости из " + getDisplayUrl() + ".\n[" + e.getClass().getSimpleName() + "]: "
                    + e.getLocalizedMessage());
            e.printStackTrace();

            return null;
        }
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    @Data
    @AllArgsConstructor
    class NewsDisplay {
        private String text;
        private String wall;
        private String postID;

        /**
         * Дописывает к ссылке {@link News#getDisplayUrl()} адрес этого поста
         */
        void buildDisplayUrl() {
            // With wall "-1" and postID "7", the base address gains "-1_7".
            displayUrl += wall + "_" + postID;
        }
    }
}
