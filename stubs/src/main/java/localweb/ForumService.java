// Stand-in for the project's forum (forum announcements read its open threads): GET /forum/forums/<any>/ answers the
// thread list as HTML in the forum's markup (structItem cells, a status block marking locked threads, a preview link
// to "/threads/<n>/"), GET /forum/threads/<n>/ the thread with its first post in a "bbWrapper" block. The threads are
// kept in forum.json of the working folder: a list of {"title", "text", "locked"}.
package localweb;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ForumService {
    private static final Path FILE = Path.of("forum.json");
    private static final String HTML = "text/html; charset=utf-8";

    private ForumService() {
    }

    public static void register(HttpServer server) {
        server.createContext("/forum/", ForumService::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            JsonArray threads = Files.exists(FILE)
                    ? JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonArray() : new JsonArray();
            String path = exchange.getRequestURI().getPath();
            StringBuilder html = new StringBuilder("<html><body>");
            if (path.startsWith("/forum/threads/")) {
                int index;
                try {
                    index = Integer.parseInt(path.substring("/forum/threads/".length()).replace("/", ""));
                } catch (NumberFormatException e) {
                    index = -1;
                }
                if (index < 0 || index >= threads.size()) {
                    LocalWeb.send(exchange, 404, HTML, "<html><body>Not found</body></html>");
                    return;
                }
                JsonObject thread = threads.get(index).getAsJsonObject();
                html.append("<h1>").append(escape(thread.get("title").getAsString())).append("</h1><article><div class=\"bbWrapper\">")
                        .append(escape(thread.get("text").getAsString()).replace("\n", "<br />\n")).append("</div></article>");
            } else if (path.startsWith("/forum/forums/")) {
                // Every forum path gives this same list, whichever forum it names.
                for (int i = 0; i < threads.size(); i++) {
                    JsonObject thread = threads.get(i).getAsJsonObject();
                    boolean locked = thread.has("locked") && thread.get("locked").getAsBoolean();
                    html.append("<div class=\"structItem-cell structItem-cell--main\"><ul class=\"structItem-statuses\">")
                            .append(locked ? "<li class=\"structItem-status structItem-status--locked\">Locked</li>" : "")
                            .append("</ul><div class=\"structItem-title\"><a href=\"/threads/").append(i)
                            .append("/\" data-xf-init=\"preview-tooltip\">").append(escape(thread.get("title").getAsString()))
                            .append("</a></div></div>\n");
                }
            } else {
                LocalWeb.send(exchange, 404, HTML, "<html><body>Not found</body></html>");
                return;
            }
            LocalWeb.send(exchange, 200, HTML, html.append("</body></html>").toString());
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
