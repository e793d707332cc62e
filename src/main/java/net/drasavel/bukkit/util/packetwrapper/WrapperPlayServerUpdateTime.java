package net.drasavel.bukkit.util.packetwrapper;

import com.comphenix.protocol.events.PacketContainer;

/**
 * The world's age and time of day on the client, in ticks.
 */
public class WrapperPlayServerUpdateTime extends AbstractPacket {

    public WrapperPlayServerUpdateTime(PacketContainer packet) {
        super(packet);
    }

    public void setAgeOfTheWorld(long age) {
        handle.getLongs().write(0, age);
    }

    public void setTimeOfDay(long time) {
        handle.getLongs().write(1, time);
    }
}
