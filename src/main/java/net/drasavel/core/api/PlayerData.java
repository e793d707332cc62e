package net.drasavel.core.api;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One row of `players` with the player's settings from `player_settings`. Only the language is
 * mutable in memory; the caller writes it to the database itself.
 */
@Getter
@AllArgsConstructor
@ToString(of = {"id", "name"})
public class PlayerData {
    private final int id;
    private final String name;
    @Setter
    private volatile Lang lang;
    private final String lastIp;
    /** Epoch milliseconds, 0 when never online. */
    private final long lastOnline;
    /** Epoch milliseconds. */
    private final long registration;
    private final long secondsOnline;
    private final String region;
    private final boolean autoLogin;
    private final boolean premium;
    private final int version;
    @Getter(AccessLevel.NONE)
    private final Map<String, String> settings;

    /**
     * "1" (on) or "0" (off); a setting never stored is on.
     */
    public String getSettingStatus(String setting) {
        return settings.getOrDefault(setting, "1");
    }

    /**
     * Toggles the setting, stores it asynchronously and returns the new status.
     */
    public String changeSettingStatus(String setting) {
        String status = settings.compute(setting, (key, old) -> "0".equals(old) ? "1" : "0");
        AsyncScheduler.run(() -> SQL.getJooq().execute("REPLACE INTO `player_settings`(`player_id`, `setting`, `status`) VALUES (?,?,?)", id, setting, status));
        return status;
    }
}
