// Stand-in for ProtocolLib (4.x API): PacketType, a packet kind by protocol, direction and name.
package com.comphenix.protocol;

import java.util.Objects;

/**
 * Only a handful of play-state packets exist in this stub, whereas ProtocolLib defines every
 * packet of each protocol. Two types are equal whenever protocol, sender and name match, so
 * instances built separately compare equal.
 */
public class PacketType implements Comparable<PacketType> {
    private final Protocol protocol;
    private final Sender sender;
    private final String name;

    public PacketType(Protocol protocol, Sender sender, String name) {
        this.protocol = protocol;
        this.sender = sender;
        this.name = name;
    }

    public enum Protocol {
        HANDSHAKING,
        PLAY,
        STATUS,
        LOGIN
    }

    public enum Sender {
        CLIENT,
        SERVER
    }

    public static class Play {
        public static class Server {
            private static PacketType of(String name) {
                return new PacketType(Protocol.PLAY, Sender.SERVER, name);
            }

            public static final PacketType SPAWN_ENTITY = of("SpawnEntity");
            public static final PacketType SPAWN_ENTITY_LIVING = of("SpawnEntityLiving");
            public static final PacketType STATISTIC = of("Statistic");
            public static final PacketType BOSS = of("Boss");
            public static final PacketType CHAT = of("Chat");
            public static final PacketType WINDOW_ITEMS = of("WindowItems");
            public static final PacketType SET_SLOT = of("SetSlot");
            public static final PacketType CUSTOM_PAYLOAD = of("CustomPayload");
            public static final PacketType NAMED_SOUND_EFFECT = of("NamedSoundEffect");
            public static final PacketType GAME_STATE_CHANGE = of("GameStateChange");
            public static final PacketType WORLD_PARTICLES = of("WorldParticles");
            public static final PacketType MAP = of("Map");
            public static final PacketType PLAYER_INFO = of("PlayerInfo");
            public static final PacketType ENTITY_DESTROY = of("EntityDestroy");
            public static final PacketType WORLD_BORDER = of("WorldBorder");
            public static final PacketType ENTITY_METADATA = of("EntityMetadata");
            public static final PacketType ENTITY_EQUIPMENT = of("EntityEquipment");
            public static final PacketType SCOREBOARD_SCORE = of("ScoreboardScore");
            public static final PacketType SCOREBOARD_TEAM = of("ScoreboardTeam");
            public static final PacketType UPDATE_TIME = of("UpdateTime");
            public static final PacketType PLAYER_LIST_HEADER_FOOTER = of("PlayerListHeaderFooter");
            public static final PacketType ENTITY_TELEPORT = of("EntityTeleport");
        }

        public static class Client {
            private static PacketType of(String name) {
                return new PacketType(Protocol.PLAY, Sender.CLIENT, name);
            }

            public static final PacketType TAB_COMPLETE = of("TabComplete");
            public static final PacketType CUSTOM_PAYLOAD = of("CustomPayload");
            public static final PacketType USE_ENTITY = of("UseEntity");
            public static final PacketType SET_CREATIVE_SLOT = of("SetCreativeSlot");
            public static final PacketType CHAT = of("Chat");
        }
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public Sender getSender() {
        return sender;
    }

    public boolean isClient() {
        return sender == Sender.CLIENT;
    }

    public boolean isServer() {
        return sender == Sender.SERVER;
    }

    public String name() {
        return name;
    }

    @Override
    public int compareTo(PacketType other) {
        int result = protocol.compareTo(other.protocol);
        result = result != 0 ? result : sender.compareTo(other.sender);
        return result != 0 ? result : name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PacketType && ((PacketType) obj).protocol == protocol
                && ((PacketType) obj).sender == sender && ((PacketType) obj).name.equals(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, sender, name);
    }

    @Override
    public String toString() {
        return protocol + "." + sender + "." + name;
    }
}
