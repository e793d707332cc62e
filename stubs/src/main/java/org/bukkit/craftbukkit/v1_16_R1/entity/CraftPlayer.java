// Stand-in for CraftBukkit 1.16.1 (host server): CraftPlayer, a connected player; what reaches the player is printed "[NAME] text".
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.destroystokyo.paper.profile.CraftPlayerProfile;
import com.destroystokyo.paper.profile.PlayerProfile;
import com.mojang.authlib.GameProfile;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.craftbukkit.v1_16_R1.PlayerActions;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.InventoryView;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public class CraftPlayer extends CraftHumanEntity implements Player {
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Hidden players and the plug-ins that hid them (null for the plug-in-less calls); shown again when none is left. */
    private final Map<UUID, Set<Plugin>> hiddenPlayers = new HashMap<>();
    /** When each player first logged in while this server runs; a later login keeps the first time. */
    private static final java.util.Map<UUID, Long> FIRST_PLAYED = new java.util.concurrent.ConcurrentHashMap<>();
    private final long firstPlayed;
    private GameProfile profile;
    private volatile boolean online;
    private String displayName;
    private String playerListName;
    private String listHeader;
    private String listFooter;
    private Scoreboard scoreboard;
    private long playerTime;
    private boolean playerTimeRelative = true;
    private WeatherType playerWeather;
    private float exp;
    private int level;
    private int totalExperience;
    private int foodLevel = 20;
    private float saturation = 5;
    private boolean allowFlight;
    private boolean flying;
    private float flySpeed = 0.1f;
    private float walkSpeed = 0.2f;
    private boolean sneaking;
    private boolean sprinting;
    private String resourcePack;
    /** The client's protocol version: the server's own, 1.16.1, unless the login names another. */
    private int protocolVersion = 736;
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            CraftPlayer.this.sendMessage(component.toLegacyText());
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            CraftPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (position == ChatMessageType.ACTION_BAR) {
                sendActionBar(BaseComponent.toLegacyText(components));
            } else {
                sendMessage(components);
            }
        }

        @Override
        public int getPing() {
            // Always 0 in this stub, while the server reports the connection's measured ping.
            return 0;
        }
    };

    public CraftPlayer(CraftServer server, GameProfile profile, Location location) {
        super(server, EntityType.PLAYER, profile.getId(), location);
        this.profile = profile;
        this.perm = new PermissibleBase(this);
        this.firstPlayed = FIRST_PLAYED.computeIfAbsent(profile.getId(), id -> System.currentTimeMillis());
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public GameProfile getProfile() {
        return profile;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void receive(String kind, String text) {
        String line = "[" + getName() + (kind == null ? "" : " " + kind) + "] " + text;
        received.add(line);
        server.print(line);
    }

    @Override
    protected void menuOpened(InventoryView view) {
        receive("menu", view.getTitle());
    }

    @Override
    public String getName() {
        return profile.getName();
    }

    @Override
    public boolean isOp() {
        return server.isOperator(getName());
    }

    @Override
    public void setOp(boolean value) {
        if (value == isOp()) {
            return;
        }
        server.setOperator(getName(), value);
        permissible().recalculatePermissions();
    }

    @Override
    public void sendMessage(String message) {
        if (message != null && online) {
            for (String line : message.split("\n", -1)) {
                receive(null, line);
            }
        }
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public void sendRawMessage(String message) {
        sendMessage(message);
    }

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    @Override
    public void sendTitle(String title, String subtitle) {
        sendTitle(title, subtitle, 10, 70, 20);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        String text = title == null ? "" : title;
        if (subtitle != null && !subtitle.isEmpty()) {
            text += " | " + subtitle;
        }
        receive("title", text);
    }

    @Override
    public void resetTitle() {
    }

    @Override
    public void sendActionBar(String message) {
        receive("actionbar", message);
    }

    @Override
    public void kickPlayer(String message) {
        // Defers a kick from another thread to the main thread, whereas the server rejects a kick
        // made off the main thread.
        if (!server.isPrimaryThread()) {
            server.runOnMain(() -> kickPlayer(message));
            return;
        }
        if (!online) {
            return;
        }
        PlayerKickEvent event = new PlayerKickEvent(this, message, "\u00A7e" + getName() + " left the game");
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        receive("kicked", event.getReason());
        PlayerActions.disconnect(this, event.getLeaveMessage());
    }

    @Override
    public void chat(String msg) {
        PlayerActions.chat(this, msg);
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public boolean teleport(Location location, TeleportCause cause) {
        if (isDead() || !online) {
            return false;
        }
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location.clone(), cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        leaveVehicle();
        if (hasMenuOpen()) {
            closeInventory();
        }
        org.bukkit.World from = getWorld();
        setLocation(event.getTo());
        if (from != getWorld()) {
            server.getPluginManager().callEvent(new org.bukkit.event.player.PlayerChangedWorldEvent(this, from));
        }
        return true;
    }

    /** Health 0 is death: the death event. */
    @Override
    public void setHealth(double health) {
        boolean dies = health == 0 && getHealth() > 0;
        super.setHealth(health);
        if (dies) {
            PlayerActions.die(this);
        }
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? getName() : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public String getPlayerListName() {
        return playerListName == null ? getName() : playerListName;
    }

    @Override
    public void setPlayerListName(String name) {
        playerListName = name;
    }

    @Override
    public void setPlayerListHeaderFooter(String header, String footer) {
        listHeader = header;
        listFooter = footer;
        receive("tablist", header + " | " + footer);
    }

    public String getPlayerListHeader() {
        return listHeader;
    }

    public String getPlayerListFooter() {
        return listFooter;
    }

    @Override
    public InetSocketAddress getAddress() {
        // A loopback address whose port is derived from the entity id, so an entity id of 12345
        // gives port 52345; the server gives the client's real socket address.
        return new InetSocketAddress("127.0.0.1", 50000 + getEntityId() % 10000);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public long getFirstPlayed() {
        return firstPlayed;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        playSound(location, sound.name(), volume, pitch);
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        receive("sound", sound + " " + volume + " " + pitch);
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
    }

    @Override
    public void setPlayerTime(long time, boolean relative) {
        playerTime = time;
        playerTimeRelative = relative;
    }

    @Override
    public long getPlayerTime() {
        return playerTimeRelative ? getWorld().getFullTime() + playerTime : playerTime;
    }

    @Override
    public void resetPlayerTime() {
        setPlayerTime(0, true);
    }

    @Override
    public void setPlayerWeather(WeatherType type) {
        playerWeather = type;
    }

    @Override
    public WeatherType getPlayerWeather() {
        return playerWeather;
    }

    @Override
    public void resetPlayerWeather() {
        playerWeather = null;
    }

    @Override
    public void giveExp(int amount) {
        // Only the total grows here; the server also advances the experience bar and level by the
        // same amount.
        totalExperience += amount;
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        this.exp = exp;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getTotalExperience() {
        return totalExperience;
    }

    @Override
    public void setTotalExperience(int exp) {
        totalExperience = exp;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        foodLevel = value;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        saturation = value;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        if (!flight) {
            flying = false;
        }
        allowFlight = flight;
    }

    @Override
    public void hidePlayer(Player player) {
        hidePlayer(null, player);
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        if (!equals(player)) {
            hiddenPlayers.computeIfAbsent(player.getUniqueId(), id -> new HashSet<>()).add(plugin);
        }
    }

    @Override
    public void showPlayer(Player player) {
        showPlayer(null, player);
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        Set<Plugin> plugins = hiddenPlayers.get(player.getUniqueId());
        if (plugins != null && plugins.remove(plugin) && plugins.isEmpty()) {
            hiddenPlayers.remove(player.getUniqueId());
        }
    }

    @Override
    public boolean canSee(Player player) {
        return !hiddenPlayers.containsKey(player.getUniqueId());
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = value;
    }

    @Override
    public void setFlySpeed(float value) {
        // Stores any value, whereas the server throws IllegalArgumentException for a speed outside
        // -1 to 1.
        flySpeed = value;
    }

    @Override
    public void setWalkSpeed(float value) {
        // Stores any value, whereas the server throws IllegalArgumentException for a speed outside
        // -1 to 1.
        walkSpeed = value;
    }

    @Override
    public float getFlySpeed() {
        return flySpeed;
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @Override
    public void setResourcePack(String url) {
        // Only records the URL and sends no offer, unlike the server, which sends the pack prompt
        // to the client; the String-hash overload is the only one that reaches the player.
        resourcePack = url;
    }

    @Override
    public void setResourcePack(String url, byte[] hash) {
        resourcePack = url;
    }

    /** The offer reaches the player, whose client answers with a status (console line `pack`). */
    @Override
    public void setResourcePack(String url, String hash) {
        resourcePack = url;
        receive("resource pack", url);
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getResourcePack() {
        return resourcePack;
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard == null ? server.getScoreboardManager().getMainScoreboard() : scoreboard;
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        if (scoreboard == null) {
            throw new IllegalArgumentException("Scoreboard cannot be null");
        }
        this.scoreboard = scoreboard;
    }

    @Override
    public void updateInventory() {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data) {
    }

    @Override
    public String getLocale() {
        // Fixed in this stub, while the server returns the locale the client reported.
        return "en_us";
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return new CraftPlayerProfile(profile);
    }

    @Override
    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = ((CraftPlayerProfile) profile).getGameProfile();
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        server.getPlayerMetadata().setMetadata(this, metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return server.getPlayerMetadata().getMetadata(this, metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return server.getPlayerMetadata().hasMetadata(this, metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        server.getPlayerMetadata().removeMetadata(this, metadataKey, owningPlugin);
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + getName() + '}';
    }

    @Override
    public net.minecraft.server.v1_16_R1.EntityPlayer getHandle() {
        return (net.minecraft.server.v1_16_R1.EntityPlayer) super.getHandle();
    }
}
