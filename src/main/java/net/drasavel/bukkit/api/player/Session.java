/*
 * Per-player session holding the player's data record, the Bukkit player (absent until setPlayer),
 * chat style, a protocol version override and session statistics. Static lookups go through a
 * function installed with setSessionByPlayer; until it is set, a lookup by player returns null.
 * Permission checks ask the Bukkit player when one is attached, and otherwise a checker installed
 * with setPermissionChecker. Language changes and session statistics are written to the database
 * on the async scheduler.
 */
package net.drasavel.bukkit.api.player;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.Logger;

import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.permission.BukkitPermissionService;
import net.drasavel.bukkit.service.player.session.PlayerChangeLangMyEvent;
import net.drasavel.bukkit.service.player.sidebar.SideBar;
import net.drasavel.bukkit.service.statistic.featurestatistic.StatisticSession;
import net.drasavel.bukkit.service.utils.tabbar.TabBar;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.ScoreboardUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.service.bukkitserver.DefaultBukkitServerService;
import net.drasavel.core.service.message.Style;
import net.drasavel.core.util.AbstractSession;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;

public class Session extends AbstractSession {
    private static final Logger log = Logger.getLogger(Session.class.getName());

    private Style style;

    /**
     * Lists.transform maps lazily, so each element is resolved through getSession at the moment it
     * is read, and is null while no lookup function is installed.
     */
    private static final Collection<Session> sessions = Collections.unmodifiableList(Lists.transform(Session.getPlayers(), Session::getSession));
    /**
     * Null until setSessionByPlayer is called, which makes getSession(Player) return null.
     */
    private static Function<Player, Session> sessionByPlayer;

    private Player player;
    private final String name;
    private final PlayerData playerData;

    /**
     * -1 means no explicit version has been set, and getVersion then falls back to the player.
     */
    private int version;

    private final StatisticSession statisticSession;
    private static BiFunction<Session, String, Boolean> permissionChecker;

    private final BukkitServerService serverService = DefaultBukkitServerService.getInstance();

    public static Session getSession(Player player) {
        return Session.getSession0(player);
    }

    private static Session getSession0(Player player) {
        if (Session.sessionByPlayer == null) return null;
        return Session.sessionByPlayer.apply(player);
    }

    /**
     * Linear scan over the online sessions by data id; returns null when none matches.
     */
    public static Session getSession(int playerId) {
        return Session.getSessions().stream()
                .filter(session -> session.getId() == playerId)
                .findFirst()
                .orElse(null);
    }

    public static Session getSession(String playerName) {
        Player player = Bukkit.getPlayerExact(playerName);
        return player == null ? null : Session.getSession(player);
    }

    public static List<Player> getPlayers() {
        return (List<Player>) Bukkit.getOnlinePlayers();
    }

    public Session(String name, PlayerData playerData) {
        this.name = name;
        this.playerData = playerData;
        this.statisticSession = new StatisticSession();
        this.version = -1;
    }

    public void sendTranslation(String key, String... replaced) {
        // style may still be null if setStyle was never called. Without an attached player the
        // text is only logged.
        String translation = Message.getTranslation(key, this.getLang(), this.style, replaced);

        if(player != null) player.sendMessage(translation);
        else Session.log.severe("Нельзя отправить сообщение " + name + ", Player'a еще нет, сообщение: " + translation);
    }

    public void sendTranslationOrDefault(String key, String defaultValue, String... replaced) {
        String translation = Message.getTranslationOrDefault(key, this.getLang(), defaultValue, replaced);

        if (player != null) player.sendMessage(translation);
        else log.severe("Нельзя отправить сообщение " + name + ", Player'a еще нет, сообщение: " + translation);
    }

    public boolean isActive() {
        // True only when the online lookup by this id returns this very instance, so a stale
        // session object with the same id reports false.
        return this == getSession(getId());
    }

    public int getId() {
        return this.playerData.getId();
    }

    public String getName() {
        return this.name;
    }

    public String getDisplayName() {
        return player == null ? this.name : this.player.getDisplayName();
    }

    public Player getPlayer() {
        return this.player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Lang getLang() {
        return this.playerData.getLang();
    }

    @Deprecated
    public void setLang(Lang lang) {
        // Setting the current language returns early, with no event, message or database write.
        if (Objects.equals(this.playerData.getLang(), lang)) return;
        Lang from = this.playerData.getLang();
        // The new language is stored before the event, so listeners already see it. The event's
        // target is then written back, so a listener's change wins.
        this.playerData.setLang(lang);

        PlayerChangeLangMyEvent event = new PlayerChangeLangMyEvent(this, from, lang);
        Bukkit.getPluginManager().callEvent(event);

        this.playerData.setLang(event.getTo());

        this.sendTranslation("язык_изменен");

        // Stored as the enum ordinal, so reordering Lang constants changes what existing rows
        // mean.
        AsyncScheduler.run(() -> SQL.getJooq().execute("UPDATE `players` SET `lang`=? WHERE `id`=?", this.playerData.getLang().ordinal(), this.getId()));
    }

    public int getVersion() {
        // An explicit version wins; without one, it is -1 when no player is attached, and
        // otherwise read from the player.
        if (this.version != -1) return this.version;
        if (this.player == null) return -1;
        return PlayerUtils.getVersion(this.player);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean hasPermission(String permission) {
        // A blank permission always passes.
        if (StringUtils.isBlank(permission)) return true;
        BukkitPermissionService.getInstance().checkPermissionIsCreated(permission);

        // An attached player answers through Bukkit. Otherwise the installed checker is required,
        // and its absence throws.
        if (this.player != null) return this.player.hasPermission(permission);

        if (Session.permissionChecker == null)
            throw new IllegalStateException("Функция проверки прав не инициализирована. Это невозможно, что-то сломалось. Сервис прав должен был проинициализировать эту функцию во время своего создания.");
        return Session.permissionChecker.apply(this, permission);
    }

    public void saveStatistic(String mapName, int online, boolean die) {
        long nowTime = System.currentTimeMillis();
        long startSessionTime = this.statisticSession.getStartSessionTime();
        long startGameSessionTime = this.statisticSession.getStartGameSessionTime();
        // Both timers are reset on the calling thread before the async task, which works from the
        // captured values. Example: a start of 10000 and now of 75500 give 65500 ms, which is 65
        // s. A game start of 0 means no game was running, and game time stays 0.
        this.statisticSession.setStartSessionTime(nowTime);
        this.statisticSession.setStartGameSessionTime(0);
        AsyncScheduler.run(() -> {
            int allPlayerTimeSession = (int) (nowTime - startSessionTime) / 1000; // переводим в секунды
            int allPlayerTimeGame = 0;
            if (startGameSessionTime != 0) allPlayerTimeGame = (int) (nowTime - startGameSessionTime) / 1000; // переводим в секунды
            // The server lookup runs inside the async task, off the calling thread.
            BukkitServer server = serverService.getServer(ServerUtils.CURRENT_SERVER_NAME);
            int serverId = server.getId();
            SQL.getSlaveJooq().execute("INSERT INTO `sessions`(`player_id`,`server_type`,`map`,`session_time`,`game_time`,`online`,`die`) VALUES (?,?,?,?,?,?,?)",
                    this.getId(),
                    serverId,
                    mapName,
                    allPlayerTimeSession,
                    allPlayerTimeGame,
                    online,
                    die
            );
        });
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public TabBar getTabBar() {
        return this.getMetadata("tabbar", () -> new TabBar(this));
    }

    public SideBar getSideBar() {
        if (player == null) throw new IllegalStateException("player еще не проинициализирован");
        // Returns a sidebar only when "sidebar" metadata already exists; otherwise it returns null
        // and nothing is created here.
        return hasMetadata("sidebar") ? getMetadata("sidebar", () -> new SideBar(this, player.getScoreboard())) : null;
    }

    public HotBar getHotBar() {
        return this.getMetadata("hotbar", () -> new HotBar(this));
    }

    public String getScoreboardTeamName() {
        if (player == null) throw new IllegalStateException("player еще не проинициализирован");
        // When "tab-priority" metadata is set, the team name is built from it; otherwise only the
        // player is used.
        Integer tabPriority = getMetadata("tab-priority");
        if (tabPriority == null) return ScoreboardUtils.getTeamName(player);
        return ScoreboardUtils.getTeamName(tabPriority, player);
    }

    public String getPrefix() {
        if (player == null) return "";
        String prefix = getMetadata("prefix");
        // Without prefix metadata, the trailing real name is stripped from the display name, e.g.
        // display "[Mod] pl" with name "pl" gives "[Mod] ".
        if (StringUtils.isNotBlank(prefix)) return prefix;
        return StringUtils.removeEnd(player.getDisplayName(), player.getName());
    }

    public boolean hasGameModePermissions(GameMode type) {
        // Both parts must hold: the all-servers or current-server permission, and the all-types or
        // game-mode permission, e.g. (gm.server.all or gm.lobby) and (gm.type.all or gm.creative).
        return (hasPermission("drasavel.libs.command.gm.server.all") || hasPermission("drasavel.libs.command.gm." + ServerUtils.CURRENT_SERVER_NAME.toLowerCase())) &&
                (hasPermission("drasavel.libs.command.gm.type.all") || hasPermission("drasavel.libs.command.gm." + type.name().toLowerCase()));
    }

    @Override
    public String toString() {
        int version;
        // Any exception from getVersion is turned into -1 and printed as unknown, so building the
        // string does not fail there.
        try {
            version = getVersion();
        } catch (Exception e) {
            version = -1;
        }
        return "Session{" +
                "name=" + name +
                ", id=" + getId() +
                ", lang=" + this.playerData.getLang() +
                ", ip=" + (player == null ? "unknown" : PlayerUtils.getRealIp(player)) +
                ", version=" + (version == -1 ? "unknown" : version) +
                '}';
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public static Collection<Session> getSessions() {
        return sessions;
    }

    public static void setSessionByPlayer(Function<Player, Session> sessionByPlayer) {
        Session.sessionByPlayer = sessionByPlayer;
    }

    public StatisticSession getStatisticSession() {
        return statisticSession;
    }

    public static void setPermissionChecker(BiFunction<Session, String, Boolean> permissionChecker) {
        Session.permissionChecker = permissionChecker;
    }


}
