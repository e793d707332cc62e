/*
 * Exchanges client messages over one plugin channel, where each message begins with a string key
 * that picks the handler. Incoming custom payloads are filtered by channel, their key is read, and
 * the remaining bytes are copied and passed to the registered handler on the Scheduler. Outgoing
 * messages are framed as key plus handler-written fields. At init it registers an emote.start
 * handler that relays emotes to other players as emote.add.
 */
package net.drasavel.bukkit.service.server.gmc;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.packetwrapper.WrapperPlayClientCustomPayload;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.springframework.stereotype.Service;

@Service
public class DrasaVelClientService {

    /**
     * Outer channel for every incoming and outgoing message; the inner key inside the payload
     * picks the handler.
     */
    private static final String CHANNEL = "drasavel:client";
    /**
     * Maps inner keys to handlers and is filled during onInit.
     */
    private final Map<String, PayloadHandler> channels = new HashMap<>();

    @PostConstruct
    public void onInit() {
        BukkitUtils.registerPacketAdapter(new PacketAdapter(LibsPlugin.getInstance(), PacketType.Play.Client.CUSTOM_PAYLOAD) {

            @Override
            public void onPacketReceiving(PacketEvent event) {
                WrapperPlayClientCustomPayload payload = new WrapperPlayClientCustomPayload(event.getPacket());
                if (!payload.getChannel().equals(CHANNEL)) return;

                PacketBuffer buf = new PacketBuffer(payload.getContentsBuffer());
                // The inner key is read with a 128-character limit.
                String channel = buf.readStringFromBuffer(128);

                // Payloads with an empty key are dropped.
                if (channel.isEmpty()) return;

                PayloadHandler handler = channels.get(channel);
                if (handler != null) {
                    // The handler is deferred through Scheduler rather than run on the receiving
                    // thread. It reads a copy of the remaining bytes taken before this callback returns.
                    byte[] rest = new byte[buf.readableBytes()];
                    buf.readBytes(rest);
                    PacketBuffer copy = new PacketBuffer(Unpooled.wrappedBuffer(rest));
                    Scheduler.run(() -> handler.handle(event.getPlayer(), copy));
                }
            }
        });

        registerHandler("emote.start", (player, buf) -> {
            // leading string is read and skipped
            buf.readStringFromBuffer(16);
            final String playerName = player.getName();
            final String emoteName = buf.readStringFromBuffer(16);
            final Location loc = player.getLocation();
            final List<Player> sendPlayers = player.getWorld()
                    .getPlayers()
                    .stream()
                    .filter(it -> !it.equals(player))
                    .filter(it -> !LocationUtils.hasDistance(it.getLocation(), loc, Bukkit.getViewDistance()*16))
                    .collect(Collectors.toList());

            // The reply carries the key emote.add, then the sender's name, then the emote name.
            broadcastPacket(sendPlayers, "emote.add", packetBuffer -> {
                packetBuffer.writeString(playerName);
                packetBuffer.writeString(emoteName);
            });
        });
    }

    private void registerHandler(String channel, PayloadHandler handler) {
        // putIfAbsent keeps the first handler for a key; a second registration under the same key
        // is ignored.
        this.channels.putIfAbsent(channel, handler);
    }
    private void unregisterHandler(String channel) {
        this.channels.remove(channel);
    }

    /**
     * Writes the key, lets the consumer append fields, then copies the readable bytes into an
     * array and sends them to one player.
     */
    private void sendPacket(String key, Consumer<PacketBuffer> consumer, Player player) {
        PacketBuffer buf = new PacketBuffer(Unpooled.buffer());
        buf.writeString(key);

        consumer.accept(buf);

        byte[] message = new byte[buf.readableBytes()];
        buf.readBytes(message);

        NMS.getSender().sendCustomPayload(player, CHANNEL, message);
    }

    /**
     * Uses the same framing as sendPacket, but builds one byte array that is sent to every player
     * in the collection.
     */
    private void broadcastPacket(Collection<Player> send, String key, Consumer<PacketBuffer> consumer) {
        PacketBuffer buf = new PacketBuffer(Unpooled.buffer());
        buf.writeString(key);

        consumer.accept(buf);

        byte[] message = new byte[buf.readableBytes()];
        buf.readBytes(message);

        NMS.getSender().sendCustomPayload(send, CHANNEL, message);
    }
}
