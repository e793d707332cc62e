// Stand-in for the paste site the plug-in uploads texts to (base.yml paste-url): POST /paste with the form
// fields title, name and text keeps the paste as pastes/N.txt in the working folder and answers its address;
// GET /paste/N answers the kept text.
package localweb;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PasteService {
    private static final Path FOLDER = Path.of("pastes");
    private static final String TEXT = "text/plain; charset=utf-8";

    private PasteService() {
    }

    public static void register(HttpServer server) {
        server.createContext("/paste", PasteService::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST") && path.equals("/paste")) {
                Map<String, String> form = LocalWeb.fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Files.createDirectories(FOLDER);
                long id;
                try (var files = Files.list(FOLDER)) {
                    id = files.count() + 1;
                }
                Files.writeString(FOLDER.resolve(id + ".txt"), form.getOrDefault("title", "") + "\n"
                        + form.getOrDefault("name", "") + "\n\n" + form.getOrDefault("text", ""), StandardCharsets.UTF_8);
                LocalWeb.send(exchange, 200, TEXT, "http://" + exchange.getLocalAddress().getHostString() + ":"
                        + exchange.getLocalAddress().getPort() + "/paste/" + id);
                return;
            }
            Path file = FOLDER.resolve(path.substring("/paste".length()).replace("/", "") + ".txt");
            if (exchange.getRequestMethod().equals("GET") && Files.isRegularFile(file)) {
                LocalWeb.send(exchange, 200, TEXT, Files.readString(file, StandardCharsets.UTF_8));
            } else {
                LocalWeb.send(exchange, 404, TEXT, "Error: no such paste");
            }
        }
    }
}
