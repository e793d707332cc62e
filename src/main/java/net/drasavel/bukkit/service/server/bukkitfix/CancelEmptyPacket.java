/*
 * Drops zero-length outbound buffers on each player's Netty channel. On join, addHandler inserts
 * an outbound handler named fix-packet-libs right after the pipeline's encoder. That handler
 * releases any ByteBuf write with no readable bytes and reports it as successful without passing
 * it on; every other message goes through unchanged. Errors while inspecting a message are logged,
 * and the message is still written.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.logging.Logger;

import net.drasavel.bukkit.util.PlayerUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class CancelEmptyPacket implements Listener {
    private static final Logger log = Logger.getLogger(CancelEmptyPacket.class.getName());

    @EventHandler
    public void on(PlayerJoinEvent event) {
        addHandler(event.getPlayer());
    }


    private void addHandler(Player player) {
        Channel playerChannel = PlayerUtils.getChannel(player);

        try {
            // addAfter throws if the pipeline has no handler named encoder or already holds one
            // named fix-packet-libs; the catch then logs the handler names that are present.
            playerChannel.pipeline().addAfter("encoder", "fix-packet-libs", new ChannelOutboundHandlerAdapter() {
                @Override
                public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
                    if (msg instanceof ByteBuf) {
                        try {
                            ByteBuf buf = (ByteBuf) msg;
                            // Empty encoded buffers are released instead of being written
                            int len = buf.readableBytes();
                            if (len == 0) {
                                // Because the buffer is not forwarded, this handler has to release
                                // it itself and complete the promise, so the caller's write future
                                // still finishes.
                                buf.release();
                                promise.trySuccess();
                                return;
                            }
                        } catch (Exception e) {
                            log.severe("Ошибка работы CancelEmptyPacket для игрока " + player.getName() + ", пакет " + msg);
                            e.printStackTrace();
                        }
                    }
                    super.write(ctx, msg, promise);
                }
            });
        } catch (Exception e) {
            log.severe(String.format("Среди контекстов канала игрока %s не обнаружен encoder", player.getName()));
            log.info(String.format("Контексты принадлежащие каналу игрока %s: %s", player.getName(), playerChannel.pipeline().names()));
        }
    }
}
