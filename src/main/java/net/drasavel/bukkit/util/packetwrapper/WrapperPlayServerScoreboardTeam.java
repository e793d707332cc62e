/*
 * Reads and writes a scoreboard team packet, picking field slots by server version. The text
 * accessors go through readText and writeText: from 1.13 on they use a chat component slot and
 * convert to and from legacy text, before 1.13 a string slot. Mode and name tag visibility also
 * move to other integer and string slots from 1.13. Each accessor reads or writes the wrapped
 * packet directly, so calls need no order.
 */
package net.drasavel.bukkit.util.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.util.Collection;

import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.ChatComponentUtils;
import net.drasavel.core.util.ProtocolVersion;

/**
 * Creates, changes or removes a scoreboard team on the client. Texts are legacy text with §
 * colour codes; from 1.13 on the packet holds display name, prefix and suffix as chat components.
 */
public class WrapperPlayServerScoreboardTeam extends AbstractPacket {

    public WrapperPlayServerScoreboardTeam() {
        super(PacketType.Play.Server.SCOREBOARD_TEAM);
    }

    public WrapperPlayServerScoreboardTeam(PacketContainer packet) {
        super(packet);
    }

    /**
     * True from 1.13 on; this one check chooses between the two field layouts used below.
     */
    private static boolean hasComponents() {
        return BukkitUtils.BUKKIT_VERSION.isAfterOrEq(ProtocolVersion.MINECRAFT_1_13);
    }

    /**
     * String slot 0 holds the team name in both layouts, so no version check is needed.
     */
    public String getName() {
        return handle.getStrings().read(0);
    }

    public void setName(String name) {
        handle.getStrings().write(0, name);
    }

    public String getDisplayName() {
        return readText(0, 1);
    }

    public void setDisplayName(String displayName) {
        writeText(0, 1, displayName);
    }

    public String getPrefix() {
        return readText(1, 2);
    }

    public void setPrefix(String prefix) {
        writeText(1, 2, prefix);
    }

    public String getSuffix() {
        return readText(2, 3);
    }

    public void setSuffix(String suffix) {
        writeText(2, 3, suffix);
    }

    /**
     * Example: getPrefix before 1.13 reads string 2; from 1.13 it reads component 1 and turns its
     * JSON into legacy text. A missing component gives null, not an empty string.
     */
    private String readText(int componentIndex, int stringIndex) {
        if (hasComponents()) {
            WrappedChatComponent component = handle.getChatComponents().read(componentIndex);
            return component == null ? null : ChatComponentUtils.jsonToText(component.getJson());
        }
        return handle.getStrings().read(stringIndex);
    }

    /**
     * Null is written as null in both layouts. From 1.13 legacy text is wrapped with
     * WrappedChatComponent.fromText before it is stored.
     */
    private void writeText(int componentIndex, int stringIndex, String text) {
        if (hasComponents()) {
            handle.getChatComponents().write(componentIndex, text == null ? null : WrappedChatComponent.fromText(text));
        } else {
            handle.getStrings().write(stringIndex, text);
        }
    }

    public void setNameTagVisibility(NameTagVisibility visibility) {
        // Before 1.13 the strings run name, display name, prefix, suffix, visibility, so
        // visibility is at 4. From 1.13 the three texts are components and it moves to 1. A null
        // visibility throws NullPointerException.
        handle.getStrings().write(hasComponents() ? 1 : 4, visibility.getValue());
    }

    /**
     * 0 create, 1 remove, 2 update, 3 add players, 4 remove players.
     */
    public int getMode() {
        // The mode is integer 0 from 1.13 and integer 1 before.
        return handle.getIntegers().read(hasComponents() ? 0 : 1);
    }

    public void setMode(int mode) {
        handle.getIntegers().write(hasComponents() ? 0 : 1, mode);
    }

    /**
     * The entries of the team: player names, or score holders.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setPlayers(Collection<String> players) {
        // Writes to the first field of the packet whose type is a Collection.
        handle.getSpecificModifier(Collection.class).write(0, players);
    }

    @Override
    public String toString() {
        // Uses the version-aware getters, so the texts show as legacy text in either layout.
        return "WrapperPlayServerScoreboardTeam{name=" + getName() + ", mode=" + getMode()
                + ", displayName=" + getDisplayName() + ", prefix=" + getPrefix() + ", suffix=" + getSuffix() + "}";
    }

    /**
     * Each constant carries the exact text the packet stores for that setting.
     */
    public enum NameTagVisibility {
        ALWAYS("always"),
        NEVER("never"),
        HIDE_FOR_OTHER_TEAMS("hideForOtherTeams"),
        HIDE_FOR_OWN_TEAM("hideForOwnTeam");

        private final String value;

        NameTagVisibility(String value) {
            this.value = value;
        }

        /**
         * The name the packet carries, e.g. "hideForOtherTeams".
         */
        public String getValue() {
            return value;
        }
    }
}
