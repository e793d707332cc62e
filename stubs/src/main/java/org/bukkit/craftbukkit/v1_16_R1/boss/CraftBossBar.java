// Stand-in for CraftBukkit 1.16.1 (host server): CraftBossBar, a boss bar's title, colour, progress and viewers.
package org.bukkit.craftbukkit.v1_16_R1.boss;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class CraftBossBar implements BossBar {
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Set<BarFlag> flags = EnumSet.noneOf(BarFlag.class);
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;

    public CraftBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.title = title;
        this.color = color;
        this.style = style;
        this.flags.addAll(List.of(flags));
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        // The title is only stored, while CraftBukkit also sends the new title to every viewer.
        this.title = title;
    }

    @Override
    public BarColor getColor() {
        return color;
    }

    @Override
    public void setColor(BarColor color) {
        this.color = color;
    }

    @Override
    public BarStyle getStyle() {
        return style;
    }

    @Override
    public void setStyle(BarStyle style) {
        this.style = style;
    }

    @Override
    public void removeFlag(BarFlag flag) {
        flags.remove(flag);
    }

    @Override
    public void addFlag(BarFlag flag) {
        flags.add(flag);
    }

    @Override
    public boolean hasFlag(BarFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    @Override
    public double getProgress() {
        return progress;
    }

    @Override
    public void addPlayer(Player player) {
        // There is no null check here, while CraftBukkit rejects a null player and sends the bar
        // to the player it adds.
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    @Override
    public void removePlayer(Player player) {
        players.remove(player);
    }

    @Override
    public void removeAll() {
        players.clear();
    }

    @Override
    public List<Player> getPlayers() {
        // Returns a mutable copy, while CraftBukkit returns an immutable list.
        return new ArrayList<>(players);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
