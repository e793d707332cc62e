// Stand-in for the web services the plug-in calls (translation server, Mojang profiles, paste site, VK's wall, the
// forum): one local HTTP server for them.
package localweb;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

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

    private LocalWeb() {
    }
}
