package net.drasavel.bukkit.service.statistic.analyzer;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.ReadTimeoutHandler;

import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.stereotype.Component;

/**
 * Хук, заменяющий ReadTimeoutHandler игрока на свой,
 * который кикает игрока при превышении таймаута чтения.
 */
@Component
public class ConnectionReadTimeoutHook implements Listener {
    /**
     * Runs on every join and replaces the channel's timeout handler with one that also kicks.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        final Player player = event.getPlayer();

        Channel playerChannel = PlayerUtils.getChannel(player);

        // netty's addFirst throws on a duplicate handler name, so the existing handler is removed
        // first.
        if (playerChannel.pipeline().names().contains(Constants.TIMEOUT)) {
            playerChannel.pipeline().remove(Constants.TIMEOUT);
        }

        // Создание экземпляра netty ReadTimeoutHandler с таймаутом в 30 секунд.
        playerChannel.pipeline().addFirst(Constants.TIMEOUT, new ReadTimeoutHandler(30) {

            // Флаг для отслеживания статуса соединения.
            private boolean closed;

            // Этот метод блока кода от netty вызывается, если превышено время ожидания пакета.
            @Override
            protected void readTimedOut(ChannelHandlerContext ctx) throws Exception {
                // Если соединение уже закрыто, то не продолжаем.
                if (closed) {
                    return;
                }

                // Иначе, перестраховываемся и закрываем соединение
                Scheduler.run(() -> player.kickPlayer("NettyReadTimedOut (type=s)"));
                // The channel is closed at once. The kick is handed to Scheduler rather than run
                // on the netty thread.
                ctx.close();
                // Set so that a later timeout on this channel does nothing.
                closed = true;
            }
        });
    }
}
