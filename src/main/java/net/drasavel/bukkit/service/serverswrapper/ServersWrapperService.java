/*
 * Writes a heartbeat JSON file every five seconds so an outside process can see that this server
 * is alive and which port it uses. onEnable starts the repeating task and onDisable cancels it.
 * One ServerStatus object is reused: each tick stamps the current epoch second, records the Bukkit
 * port, and serializes the object.
 */
package net.drasavel.bukkit.service.serverswrapper;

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
    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    /**
     * A relative path, resolved against the process working directory rather than the plugin
     * folder.
     */
    private final File statusFile = new File("status.json");
    private final ServerStatus serverStatus = new ServerStatus();
    private BukkitTask checkTask;

    @PostConstruct
    public void onEnable() {
        // Zero initial delay, so the first write happens as soon as the bean is enabled.
        checkTask = Scheduler.timer(this::tryUpdateStatus, 0, 5, TimeUnit.SECONDS);
    }

    @PreDestroy
    public void onDisable() {
        BukkitUtils.cancelTask(checkTask);
    }

    @SneakyThrows
    private void tryUpdateStatus() {
        if (!statusFile.exists()) {
            statusFile.createNewFile();
            log.warning("Файл статуса отсутствовал, создаем");
        }
        // FileWriter truncates the file, so it always holds only the latest snapshot. IO errors
        // escape unchecked through @SneakyThrows.
        try (
            FileWriter statusWriter = new FileWriter(statusFile);
        ) {
            serverStatus.setKeepAlive(Instant.now().getEpochSecond());
            // The same key is overwritten on every tick, so the map keeps one entry for it.
            serverStatus.getPorts().put("server_port", Bukkit.getPort());
            gson.toJson(serverStatus, statusWriter);
        }
    }

}
