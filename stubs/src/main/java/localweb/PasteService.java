// Stand-in for the paste site the plug-in uploads texts to (base.yml paste-url): POST /paste with the form
// fields title, name and text keeps the paste as pastes/N.txt in the working folder and answers its address;
// GET /paste/N answers the kept text.
package localweb;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PasteService {
    private static final Path FOLDER = Path.of("pastes");

    private PasteService() {
    }

    public static void register(HttpServer server) {
        server.createContext("/paste", PasteService::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST") && path.equals("/paste")) {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
                }
                Files.createDirectories(FOLDER);
                long id;
                try (var files = Files.list(FOLDER)) {
                    id = files.count() + 1;
                }
                Files.writeString(FOLDER.resolve(id + ".txt"), form.getOrDefault("title", "") + "\n"
                        + form.getOrDefault("name", "") + "\n\n" + form.getOrDefault("text", ""), StandardCharsets.UTF_8);
                send(exchange, 200, "http://" + exchange.getLocalAddress().getHostString() + ":"
                        + exchange.getLocalAddress().getPort() + "/paste/" + id);
                return;
            }
            Path file = FOLDER.resolve(path.substring("/paste".length()).replace("/", "") + ".txt");
            if (exchange.getRequestMethod().equals("GET") && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readString(file, StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "Error: no such paste");
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
