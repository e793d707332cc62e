/*
 * On Spring startup, reads the "auto-register-server" setting (default true) and makes sure the
 * current server has a row in the SQL `servers` table. It then stores the resulting BukkitServer
 * in DefaultBukkitServerService's server map under the current name. With auto-registration on, it
 * announces the server on Redis "server.init" and starts a timer that publishes a JSON status to
 * "server.status" every 10 seconds. Shutdown cancels that timer, and a config reload cancels it
 * and runs startup again.
 */
package net.drasavel.bukkit.service.server.bukkitserver;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.BukkitServerStatus;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.service.bukkitserver.BukkitServerUtils;
import net.drasavel.core.service.bukkitserver.DefaultBukkitServerService;
import net.drasavel.core.util.SystemUtils;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BukkitBukkitServerService extends ConfigurableService {

    private static final Logger log = Logger.getLogger(BukkitBukkitServerService.class.getName());

    @Autowired
    private DefaultBukkitServerService bukkitServerService;

    /**
     * Holds the handle of the status timer, which is assigned only when auto-registration is on;
     * onDisable cancels it.
     */
    private ScheduledFuture<?> statusSenderTimer;

    private final Gson gson = new Gson();
    /**
     * Built once from the Gson instance and reused by every timer tick to serialize the status.
     */
    private final TypeAdapter<BukkitServerStatus> statusAdapter = gson.getAdapter(BukkitServerStatus.class);

    @Override
    public String getConfigName() {
        return "server";
    }


    @PostConstruct
    public void onEnable() {
        getConfig().setDescription("auto-register-server - если true, то сервер сам добавит/обновит себя в базу и в банги");

        String serverName = ServerUtils.CURRENT_SERVER_NAME;
        boolean autoRegisterServer = getConfig().getOrSet("auto-register-server",true);

        BukkitServer current = this.initCurrentDB(serverName, autoRegisterServer);
        // Puts the server under its name, replacing any earlier entry, so a reload refreshes the
        // map.
        bukkitServerService.getServerMap().put(serverName,current);

        // With auto-registration off, nothing is sent to Redis and no status timer runs.
        if (autoRegisterServer) {
            this.publishCurrentRedis();
            this.startStatusSenderTimer();
        }


        log.info("Текущий сервер: "+current);
    }


    @PreDestroy
    public void onDisable() {
        AsyncScheduler.cancel(statusSenderTimer);
    }

    @Override
    public void afterConfigReload() {
        // Cancelling first keeps a reload from leaving the old timer running next to the new one.
        onDisable();
        onEnable();
    }


    private void startStatusSenderTimer() {
        // The initial delay is 0 and the period is 10 seconds, so the first status goes out at
        // once.
        statusSenderTimer = AsyncScheduler.timer(() -> {
            List<String> names = Session.getPlayers().stream()
                    .map(OfflinePlayer::getName)
                    .collect(Collectors.toList());

            // The status carries the server name, the names of players from Session.getPlayers()
            // and the send time.
            BukkitServerStatus status = new BukkitServerStatus(ServerUtils.CURRENT_SERVER_NAME, names, LocalDateTime.now());
            String json = statusAdapter.toJson(status);
            Redis.getJedis().publish("server.status", json);
        }, 0L, 10L, TimeUnit.SECONDS);
    }


    /**
     * Builds the BukkitServer from the matching row, inserting the row if needed. An
     * IllegalStateException thrown here propagates out of onEnable and aborts startup.
     */
    private BukkitServer initCurrentDB(String serverName, boolean autoRegisterServer) throws IllegalStateException {
        // The host is the FQDN plus the Bukkit port, for example "<fqdn>:25565".
        String newIpAndPort = SystemUtils.getFQDN() + ":" + Bukkit.getPort();
        Record record =  SQL.getJooq().fetchOne("SELECT * FROM servers WHERE `name` = ?", serverName);
        if (record != null) {
            //проверяем, совпадает ли сохранённый адрес с текущим

            if (!org.apache.commons.lang3.SystemUtils.IS_OS_WINDOWS) {
                Integer id = record.get("id",int.class);
                String ipAndPort = record.get("host",String.class);

                if (!ipAndPort.equals(newIpAndPort)) {
                    log.info("Айпи этого сервера изменился, обновляем его в базе: " + ipAndPort + " -> " + newIpAndPort);
                    // The update targets the row's id, which was read from the row found by name.
                    SQL.getJooq().execute("UPDATE `servers` SET `host`= ? WHERE `id`= ?", newIpAndPort, id);
                }
            } else {
                log.warning("Обновление информации об уже существующих серверах не поддерживается для операционной системы Windows.");
            }
        } else {
            if (!autoRegisterServer) {
                throw new IllegalStateException(String.format(
                        "Текущий сервер %s не найден в базе. Чтобы сервер добавил себя в базу, " +
                                "включите в конфигурации server.yml параметр 'auto-register-server'"
                        , serverName
                ));
            }

            log.info("Этого сервера нет в базе, добавляем его туда: " + newIpAndPort);

            // A new row takes its name as display_name and gets an online_limit of -1.
            SQL.getJooq().execute("INSERT INTO `servers` (`name`, `display_name`, `host`, `online_limit`) \n" +
                    "VALUES (?, ?, ?, -1);", serverName, serverName, newIpAndPort);



            // The row is read again so that BukkitServerUtils.fromRecord sees the id and any
            // column defaults assigned by the database.
            record = SQL.getJooq().fetchOne("SELECT * FROM `servers` WHERE `name`= ?", serverName);
        }
        return BukkitServerUtils.fromRecord(record);

    }

    private void publishCurrentRedis() {
        Redis.getJedis().publish("server.init", ServerUtils.CURRENT_SERVER_NAME);
    }
}
