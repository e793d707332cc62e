// Stand-in for the web services the plug-in calls (translation server, Mojang profiles, paste site, VK's wall, the
// forum): one local HTTP server for them.
package localweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class LocalWeb {
    private static HttpServer server;

    /**
     * Starts the local replacements on 127.0.0.1 (port from the system property localweb.port, default 8765);
     * a port already taken means another copy serves them.
     */
    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("localweb.port", 8765)), 0);
        } catch (IOException e) {
            System.out.println("[localweb] not started: " + e.getMessage());
            return;
        }
        TranslationService.register(server);
        MojangService.register(server);
        PasteService.register(server);
        VkWallService.register(server);
        ForumService.register(server);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Answers with the status and the text in UTF-8; no text answers no body. */
    static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, text == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The decoded fields of a query or a form body ("a=1&b=2"). */
    static Map<String, String> fields(String raw) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private LocalWeb() {
    }
}
