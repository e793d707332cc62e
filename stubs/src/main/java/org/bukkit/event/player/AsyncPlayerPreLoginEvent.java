// Stand-in for the Bukkit API (host server): AsyncPlayerPreLoginEvent, a login before the player exists (Paper profile).
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class AsyncPlayerPreLoginEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private Result result;
    private String message;
    private final InetAddress ipAddress;
    private PlayerProfile profile;

    public AsyncPlayerPreLoginEvent(String name, InetAddress ipAddress, UUID uniqueId) {
        this(name, ipAddress, uniqueId, Bukkit.createProfile(uniqueId, name));
    }

    public AsyncPlayerPreLoginEvent(String name, InetAddress ipAddress, UUID uniqueId, PlayerProfile profile) {
        super(true);
        this.profile = profile;
        this.result = Result.ALLOWED;
        this.message = "";
        this.ipAddress = ipAddress;
    }

    public Result getLoginResult() {
        return result;
    }

    public void setLoginResult(Result result) {
        this.result = result;
    }

    public String getKickMessage() {
        return message;
    }

    public void setKickMessage(String message) {
        this.message = message;
    }

    public void allow() {
        result = Result.ALLOWED;
        message = "";
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    public String getName() {
        return profile.getName();
    }

    public InetAddress getAddress() {
        return ipAddress;
    }

    public UUID getUniqueId() {
        return profile.getId();
    }

    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public enum Result {
        ALLOWED,
        KICK_FULL,
        KICK_BANNED,
        KICK_WHITELIST,
        KICK_OTHER
    }
}
