// Stand-in for ProtocolLib (4.x API): ProtocolLibrary, the one protocol manager; packets run past the listeners that take their type.
package com.comphenix.protocol;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.logging.Level;

import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class ProtocolLibrary {
    private static final HostProtocolManager MANAGER = new HostProtocolManager();

    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        return MANAGER;
    }

    private static final class HostProtocolManager implements ProtocolManager {
        private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void addPacketListener(PacketListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void removePacketListener(PacketListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void removePacketListeners(Plugin plugin) {
            listeners.removeIf(listener -> plugin.equals(listener.getPlugin()));
        }

        @Override
        public Set<PacketListener> getPacketListeners() {
            return new LinkedHashSet<>(listeners);
        }

        @Override
        public PacketContainer createPacket(PacketType type) {
            return new PacketContainer(type);
        }

        /**
         * The version the player's client logged in with (console line `join NAME [PROTOCOL]`).
         */
        @Override
        public int getProtocolVersion(Player player) {
            return ((org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer) player).getProtocolVersion();
        }

        /**
         * This stub only runs the sending listeners, and the tab header and footer are the only
         * effect that reaches the player. ProtocolLib writes every packet to the client's
         * connection.
         */
        @Override
        public void sendServerPacket(Player receiver, PacketContainer packet) {
            PacketEvent event = PacketEvent.fromServer(this, packet, receiver);
            run(event, PacketListener::getSendingWhitelist, true);
            // The one packet whose effect the host shows: the tab list's header and footer.
            if (packet.getType() == PacketType.Play.Server.PLAYER_LIST_HEADER_FOOTER && !event.isCancelled()) {
                receiver.setPlayerListHeaderFooter(legacy(packet.getChatComponents().read(0)), legacy(packet.getChatComponents().read(1)));
            }
        }

        private static String legacy(com.comphenix.protocol.wrappers.WrappedChatComponent component) {
            return net.md_5.bungee.api.chat.BaseComponent.toLegacyText(net.md_5.bungee.chat.ComponentSerializer.parse(component.getJson()));
        }

        /**
         * This stub only runs the receiving listeners; ProtocolLib also hands the packet to the
         * server to process as if the client had sent it.
         */
        @Override
        public void recieveClientPacket(Player sender, PacketContainer packet) {
            run(PacketEvent.fromClient(this, packet, sender), PacketListener::getReceivingWhitelist, false);
        }

        private void run(PacketEvent event, Function<PacketListener, ListeningWhitelist> whitelist, boolean sending) {
            List<PacketListener> matching = new ArrayList<>();
            for (PacketListener listener : listeners) {
                if (whitelist.apply(listener).getTypes().contains(event.getPacketType())) {
                    matching.add(listener);
                }
            }
            matching.sort(Comparator.comparing(listener -> whitelist.apply(listener).getPriority()));
            for (PacketListener listener : matching) {
                try {
                    if (sending) {
                        listener.onPacketSending(event);
                    } else {
                        listener.onPacketReceiving(event);
                    }
                } catch (RuntimeException ex) {
                    Bukkit.getLogger().log(Level.SEVERE, "Packet listener " + listener + " failed on "
                            + event.getPacketType(), ex);
                }
            }
        }
    }
}
