/*
 * Keeps a heartbeat file for whatever watches this server: a timer started when the bean is
 * created rewrites status.json every five seconds with the current epoch second and the Bukkit
 * port, and the timer is cancelled when the bean is destroyed. A single ServerStatus object is
 * reused and mutated on each tick, so the file shows the latest values.
 */
package net.drasavel.bukkit.service.server.serverswrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.time.Instant;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.SneakyThrows;

import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.ServerStatus;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;
import org.springframework.stereotype.Service;

@Service
public class ServersWrapperService {

    private static final Logger log = Logger.getLogger(ServersWrapperService.class.getName());
    private static final Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .setPrettyPrinting()
            .create();
    /**
     * Relative path, so the file lands in the working directory of the server process.
     */
    private final File statusFile = new File("status.json");
    private final ServerStatus serverStatus = new ServerStatus();
    private BukkitTask checkTask;

    @PostConstruct
    public void onEnable() {
        // Zero initial delay: the first write happens right away, then every 5 seconds.
        this.checkTask = Scheduler.timer(this::tryUpdateStatus, 0L, 5L, TimeUnit.SECONDS);
    }

    @PreDestroy
    public void onDisable() {
        BukkitUtils.cancelTask(checkTask);
    }

    @SneakyThrows
    private void tryUpdateStatus() {
        // FileWriter would create the file on its own; this check only adds the warning when it
        // was missing.
        if (!statusFile.exists()) {
            statusFile.createNewFile();
            log.warning("Файл статуса отсутствовал, создаем");
        }
        // FileWriter truncates, so each tick replaces the whole JSON instead of appending; closing
        // the writer flushes it.
        try (final FileWriter statusWriter = new FileWriter(statusFile)) {
            serverStatus.setKeepAlive(Instant.now().getEpochSecond());
            serverStatus.getPorts().put("server_port", Bukkit.getPort());
            gson.toJson(serverStatus, statusWriter);
        }
    }
}
