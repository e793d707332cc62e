// Stand-in for the Bukkit API (host server): Team, a group of entries with prefix, suffix and options.
package org.bukkit.scoreboard;

import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;

/**
 * Only declares team calls and the option enums, whose constants match Bukkit's three options and
 * four statuses; all behaviour comes from the implementation.
 */
public interface Team {
    String getName() throws IllegalStateException;

    String getDisplayName() throws IllegalStateException;

    void setDisplayName(String displayName) throws IllegalStateException, IllegalArgumentException;

    String getPrefix() throws IllegalStateException;

    void setPrefix(String prefix) throws IllegalStateException, IllegalArgumentException;

    String getSuffix() throws IllegalStateException;

    void setSuffix(String suffix) throws IllegalStateException, IllegalArgumentException;

    ChatColor getColor() throws IllegalStateException;

    void setColor(ChatColor color);

    boolean allowFriendlyFire() throws IllegalStateException;

    void setAllowFriendlyFire(boolean enabled) throws IllegalStateException;

    boolean canSeeFriendlyInvisibles() throws IllegalStateException;

    void setCanSeeFriendlyInvisibles(boolean enabled) throws IllegalStateException;

    Set<OfflinePlayer> getPlayers() throws IllegalStateException;

    Set<String> getEntries() throws IllegalStateException;

    int getSize() throws IllegalStateException;

    Scoreboard getScoreboard();

    void addPlayer(OfflinePlayer player) throws IllegalStateException, IllegalArgumentException;

    void addEntry(String entry) throws IllegalStateException, IllegalArgumentException;

    boolean removePlayer(OfflinePlayer player) throws IllegalStateException, IllegalArgumentException;

    boolean removeEntry(String entry) throws IllegalStateException, IllegalArgumentException;

    void unregister() throws IllegalStateException;

    boolean hasPlayer(OfflinePlayer player) throws IllegalArgumentException, IllegalStateException;

    boolean hasEntry(String entry) throws IllegalArgumentException, IllegalStateException;

    OptionStatus getOption(Option option) throws IllegalStateException;

    void setOption(Option option, OptionStatus status) throws IllegalStateException;

    enum Option {
        NAME_TAG_VISIBILITY,
        DEATH_MESSAGE_VISIBILITY,
        COLLISION_RULE
    }

    enum OptionStatus {
        ALWAYS,
        NEVER,
        FOR_OTHER_TEAMS,
        FOR_OWN_TEAM
    }
}
