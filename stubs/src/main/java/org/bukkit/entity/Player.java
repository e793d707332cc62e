// Stand-in for the Bukkit API (host server): Player, a connected player.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import com.destroystokyo.paper.profile.PlayerProfile;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    void setDisplayName(String name);

    String getPlayerListName();

    void setPlayerListName(String name);

    void setPlayerListHeaderFooter(String header, String footer);

    /** Paper's form with chat components. */
    default void setPlayerListHeaderFooter(BaseComponent header, BaseComponent footer) {
        // This stub flattens both components to legacy text and hands them to the string form, so
        // colours survive but click and hover events are lost; in Paper this form is abstract and
        // the server implements it.
        setPlayerListHeaderFooter(header.toLegacyText(), footer.toLegacyText());
    }

    InetSocketAddress getAddress();

    void sendRawMessage(String message);

    void kickPlayer(String message);

    void chat(String msg);

    boolean performCommand(String command);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    boolean isSprinting();

    void setSprinting(boolean sprinting);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);

    void sendPluginMessage(Plugin source, String channel, byte[] message);

    void setPlayerTime(long time, boolean relative);

    long getPlayerTime();

    void resetPlayerTime();

    void setPlayerWeather(WeatherType type);

    WeatherType getPlayerWeather();

    void resetPlayerWeather();

    void giveExp(int amount);

    float getExp();

    void setExp(float exp);

    int getLevel();

    void setLevel(int level);

    int getTotalExperience();

    void setTotalExperience(int exp);

    int getFoodLevel();

    void setFoodLevel(int value);

    float getSaturation();

    void setSaturation(float value);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    void hidePlayer(Player player);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Player player);

    void showPlayer(Plugin plugin, Player player);

    boolean canSee(Player player);

    boolean isFlying();

    void setFlying(boolean value);

    void setFlySpeed(float value);

    void setWalkSpeed(float value);

    float getFlySpeed();

    float getWalkSpeed();

    void setResourcePack(String url);

    void setResourcePack(String url, byte[] hash);

    /** Paper's overload: the hash as a hex string. */
    void setResourcePack(String url, String hash);

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);

    void sendTitle(String title, String subtitle);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void resetTitle();

    void sendActionBar(String message);

    void updateInventory();

    void spawnParticle(Particle particle, Location location, int count);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, T data);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data);

    String getLocale();

    PlayerProfile getPlayerProfile();

    void setPlayerProfile(PlayerProfile profile);

    @Override
    Spigot spigot();

    class Spigot extends CommandSender.Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public int getPing() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
