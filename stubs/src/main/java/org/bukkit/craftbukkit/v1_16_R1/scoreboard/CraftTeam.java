// Stand-in for CraftBukkit 1.16.1 (host server): CraftTeam, a team's entries, texts and options.
package org.bukkit.craftbukkit.v1_16_R1.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

final class CraftTeam implements Team {
    private final CraftScoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    private String displayName;
    private String prefix = "";
    private String suffix = "";
    private ChatColor color = ChatColor.RESET;
    private boolean friendlyFire = true;
    private boolean seeInvisibles = true;
    private boolean registered = true;

    CraftTeam(CraftScoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = name;
    }

    private void checkState() {
        if (!registered) {
            throw new IllegalStateException("Unregistered scoreboard component");
        }
    }

    @Override
    public String getName() {
        checkState();
        return name;
    }

    @Override
    public String getDisplayName() {
        checkState();
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        checkState();
        this.displayName = displayName;
    }

    @Override
    public String getPrefix() {
        checkState();
        return prefix;
    }

    @Override
    public void setPrefix(String prefix) {
        checkState();
        if (prefix == null) {
            throw new IllegalArgumentException("Prefix cannot be null");
        }
        this.prefix = prefix;
    }

    @Override
    public String getSuffix() {
        checkState();
        return suffix;
    }

    @Override
    public void setSuffix(String suffix) {
        checkState();
        if (suffix == null) {
            throw new IllegalArgumentException("Suffix cannot be null");
        }
        this.suffix = suffix;
    }

    @Override
    public ChatColor getColor() {
        checkState();
        return color;
    }

    @Override
    public void setColor(ChatColor color) {
        checkState();
        this.color = color;
    }

    @Override
    public boolean allowFriendlyFire() {
        checkState();
        return friendlyFire;
    }

    @Override
    public void setAllowFriendlyFire(boolean enabled) {
        checkState();
        friendlyFire = enabled;
    }

    @Override
    public boolean canSeeFriendlyInvisibles() {
        checkState();
        return seeInvisibles;
    }

    @Override
    public void setCanSeeFriendlyInvisibles(boolean enabled) {
        checkState();
        seeInvisibles = enabled;
    }

    @Override
    public Set<OfflinePlayer> getPlayers() {
        Set<OfflinePlayer> players = new LinkedHashSet<>();
        for (String entry : getEntries()) {
            players.add(Bukkit.getOfflinePlayer(entry));
        }
        return players;
    }

    @Override
    public synchronized Set<String> getEntries() {
        checkState();
        return new LinkedHashSet<>(entries);
    }

    @Override
    public synchronized int getSize() {
        checkState();
        return entries.size();
    }

    @Override
    public Scoreboard getScoreboard() {
        return registered ? scoreboard : null;
    }

    @Override
    public void addPlayer(OfflinePlayer player) {
        addEntry(player.getName());
    }

    @Override
    public void addEntry(String entry) {
        checkState();
        synchronized (scoreboard) {
            for (CraftTeam team : scoreboard.teams.values()) {
                team.entries.remove(entry);
            }
            entries.add(entry);
        }
    }

    @Override
    public boolean removePlayer(OfflinePlayer player) {
        return removeEntry(player.getName());
    }

    @Override
    public synchronized boolean removeEntry(String entry) {
        checkState();
        return entries.remove(entry);
    }

    @Override
    public void unregister() {
        checkState();
        synchronized (scoreboard) {
            scoreboard.teams.remove(name);
        }
        registered = false;
    }

    @Override
    public boolean hasPlayer(OfflinePlayer player) {
        return hasEntry(player.getName());
    }

    @Override
    public synchronized boolean hasEntry(String entry) {
        checkState();
        return entries.contains(entry);
    }

    @Override
    public OptionStatus getOption(Option option) {
        checkState();
        return options.getOrDefault(option, OptionStatus.ALWAYS);
    }

    @Override
    public void setOption(Option option, OptionStatus status) {
        checkState();
        options.put(option, status);
    }
}
