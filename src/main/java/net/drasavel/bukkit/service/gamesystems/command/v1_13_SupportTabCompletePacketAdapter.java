/*
 * Listens for client tab-complete packets and stores the transaction id and typed text of the
 * latest one in the player's session under "last-tabcomplete-hook", replacing any earlier pair.
 * Packets with no player are ignored.
 */
package net.drasavel.bukkit.service.gamesystems.command;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.bukkit.entity.Player;

public class v1_13_SupportTabCompletePacketAdapter extends PacketAdapter {

    public v1_13_SupportTabCompletePacketAdapter() {
        super(
                LibsPlugin.getInstance(),
                PacketType.Play.Client.TAB_COMPLETE
        );
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
        // The first int field holds the transaction id and the first string field holds the typed
        // buffer.
        int transactionID = event.getPacket().getIntegers().read(0);
        String stringBuffer = event.getPacket().getStrings().read(0);
        Player player = event.getPlayer();
        if (player != null)
            Session.getSession(player).setMetadata("last-tabcomplete-hook", new ImmutablePair<>(transactionID, stringBuffer));
    }

}
