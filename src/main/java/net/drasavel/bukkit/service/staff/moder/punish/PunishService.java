/*
 * Registers the punishment GUIs and loads the rules table on startup and again on each config
 * reload. It also subscribes once to a Redis channel whose messages make a player's session run a
 * slash command. It watches chat for a session holding a pending punishment with a reason set, and
 * turns the next message into a command packet published toward the proxy. Helpers parse typed
 * durations into milliseconds and work out an escalating punishment length from a player's
 * history.
 */
package net.drasavel.bukkit.service.staff.moder.punish;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.staff.moder.model.PunishedPlayer;
import net.drasavel.bukkit.service.staff.moder.model.Rule;
import net.drasavel.bukkit.service.staff.moder.moderate.gui.IndividualGuiModerate;
import net.drasavel.bukkit.service.staff.moder.punish.gui.IndividualGuiBan;
import net.drasavel.bukkit.service.staff.moder.punish.gui.IndividualGuiMute;
import net.drasavel.bukkit.service.staff.moder.punish.gui.IndividualGuiPunish;
import net.drasavel.bukkit.service.staff.moder.punish.gui.IndividualGuiWarn;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.PlayerChatPacket;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;
import ua.lokha.jediswrapper.JedisWrapper;

@Service
public class PunishService extends BukkitConfigurableService implements Listener {

    /**
     * Set in onInit, so getInstance returns null until Spring has run that method.
     */
    private static PunishService instance;
    @Autowired
    private GuiService guiService;
    @Autowired
    private PlayerService playerService;

    /**
     * Keyed by the rule number column and rebuilt from the rules table on every onEnable.
     */
    private final HashMap<String, Rule> rules = new HashMap<>();

    /**
     * Guards the Redis subscription, because config reloads call onEnable again and would
     * otherwise add a second listener.
     */
    private boolean subscribed;

    private static final List<Character> numbers = Arrays.asList('0','1','2','3','4','5','6','7','8','9');
    /**
     * Milliseconds per unit letter, in Cyrillic and Latin and in both cases. parseTime multiplies
     * the preceding digit run by these values.
     */
    private static final Map<Character, Long> timeValue = new HashMap<>();
    static {
        timeValue.put('д', 86400000L);
        timeValue.put('Д', 86400000L);
        timeValue.put('d', 86400000L);
        timeValue.put('D', 86400000L);
        timeValue.put('ч', 3600000L);
        timeValue.put('Ч', 3600000L);
        timeValue.put('h', 3600000L);
        timeValue.put('H', 3600000L);
        timeValue.put('м', 60000L);
        timeValue.put('М', 60000L);
        timeValue.put('m', 60000L);
        timeValue.put('M', 60000L);
        timeValue.put('с', 1000L);
        timeValue.put('С', 1000L);
        timeValue.put('s', 1000L);
        timeValue.put('S', 1000L);
    }

    @Override
    public String getConfigName() {
        return "punish";
    }

    @Override
    public void afterConfigReload() {
        // A reload registers the GUIs again and reloads the rules, while the subscribed flag skips
        // the subscription on this pass.
        onEnable();
    }

    @PostConstruct
    public void onInit() {
        instance = this;
        onEnable();
    }

    public void onEnable(){
        guiService.registerGui(IndividualGuiPunish.class, IndividualGuiPunish::new);
        guiService.registerGui(IndividualGuiWarn.class, IndividualGuiWarn::new);
        guiService.registerGui(IndividualGuiMute.class, IndividualGuiMute::new);
        guiService.registerGui(IndividualGuiBan.class, IndividualGuiBan::new);
        guiService.registerGui(IndividualGuiModerate.class, IndividualGuiModerate::new);

        // Message format: sessionId☭command or sessionId☭checkcommand☭command
        if (!subscribed) {
            subscribed = true;
            Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
                String[] data = message.split("☭");
                // data[0] must parse as an int session id or parseInt throws. An unknown id leaves
                // user null, and the message is dropped.
                Session user = Session.getSession(Integer.parseInt(data[0]));
                if (user != null) {
                    if (data[1].equalsIgnoreCase("checkcommand")) {
                        // The command runs only when data[2] equals a known command key exactly;
                        // any other value is ignored.
                        if (BukkitUtils.getKnownCommands().keySet().stream().anyMatch(command -> command.equals(data[2]))) {
                            // The chat call is handed to Scheduler.run instead of being made on
                            // the subscriber thread. The leading slash makes the chat act as a
                            // command.
                            Scheduler.run(() -> user.getPlayer().chat("/" + data[2]));
                        }
                    } else {
                        Scheduler.run(() -> user.getPlayer().chat("/" + data[1]));
                    }
                }
            }, "moderate.execute");
        }

        // Cleared first so rows removed from the table disappear. If the table has a duplicate
        // number, the last row fetched wins.
        rules.clear();
        for (Record record : SQL.getJooq().fetch("SELECT * FROM `rules`")) {
            String number = record.get("number", String.class);
            String text = record.get("rule", String.class);
            String reason = record.get("reason", String.class);
            String punish = record.get("punish", String.class);
            int type = record.get("type", Integer.class);
            float rate = record.get("rate", Float.class);
            rules.put(number, new Rule(number, reason, text, punish, type, rate));
        }

    }

    /**
     * LOWEST priority makes this handler run before the others, so the cancel below is already set
     * when later handlers see the message.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent e) {
        Session session = Session.getSession(e.getPlayer());
        String msg = e.getMessage();
        PunishedPlayer punish = session.getMetadata("punish", PunishedPlayer.class);
        // Only a pending target whose reason has been set is handled. A target without a reason
        // lets chat pass through as usual.
        if (punish != null && punish.getReason() != null) {
            // Removed before any branch, so exactly one chat message is consumed whether it
            // cancels or completes the punishment.
            session.removeMetadata("punish");
            if (msg.toLowerCase().startsWith("отмена") || msg.toLowerCase().startsWith("cancel")) {
                session.sendTranslation("punish.canceled");
            } else {
                JedisWrapper jedisWrapper = Redis.getJedis();
                // The typed text becomes the argument between the name and the reason. For
                // example, type "mute", name "Steve", text "1h" and reason "Rule 2.1" give "/mute
                // Steve 1h Rule 2.1".
                PlayerChatPacket punishPacket = new PlayerChatPacket(session.getId(), String.format("/%s %s %s %s",
                        punish.getType(), punish.getPlayerName(), msg, punish.getReason()), PlayerChatPacket.Direction.BUNGEE);
                jedisWrapper.publish(PlayerChatPacket.CHANNEL, punishPacket.serialize());
                // For the cheating rule, in either language, a second banip command is published
                // with the same typed text and reason.
                if (punish.getReason().equalsIgnoreCase("Rule 4.1 - Cheating")||punish.getReason().equalsIgnoreCase("Пункт 4.1 - Читы")) {
                    PlayerChatPacket banIpPacket = new PlayerChatPacket(session.getId(), String.format("/banip %s %s %s",
                            punish.getPlayerName(), msg, punish.getReason()), PlayerChatPacket.Direction.BUNGEE);
                    jedisWrapper.publish(PlayerChatPacket.CHANNEL, banIpPacket.serialize());
                }
            }
            punish.setReason(null);
            // Cancelling keeps the typed text or the cancel word out of public chat.
            e.setCancelled(true);
        }
    }

    /**
     * Digits build up until a unit letter from timeValue appears; then the digits times the unit
     * are added and the buffer resets. For example, "1д12ч" gives 1*86400000 + 12*3600000 =
     * 129600000. Other characters are skipped without clearing the buffer, so "5 m" gives 300000.
     * Trailing digits with no unit, as in "30", add nothing, and empty input returns 0.
     */
    public long parseTime(String data) {
        long time = 0;
        char[] chars = data.toCharArray();
        StringBuilder value = new StringBuilder();
        for (char c : chars) {
            if (getNumbers().contains(c)) {
                value.append(c);
            } else {
                Long type = getTimeValue().get(c);
                if (type != null && value.length() != 0) {
                    time += type * Integer.parseInt(value.toString());
                    value = new StringBuilder();
                }
            }
        }
        return time;
    }


    /**
     * Looks through the history for the player's id or last IP and counts records whose cause
     * names this rule's number and that are recent enough. It then scales the minimum by rate and
     * count, capped at the maximum.
     */
    public long getPunishTime(Rule rule, PlayerData playerData) {
        Record record = SQL.getJooq().fetchOne("SELECT `last_ip` FROM `players` WHERE `id`=?", playerData.getId());
        String ip = record.get("last_ip", String.class);
        Result<Record> bans = SQL.getJooq().fetch(
                "SELECT `time`, `expires_on`, `cause` FROM `punishments_history` WHERE (player_id=? OR player_ip=?)",
                playerData.getId(), ip);
        if (bans.size() == 0) {
            return rule.getMinPunish();
        }
        int count = 0;
        // Compiled once per rule: the number as a whole, so "1.1" matches neither "11.1" nor "2.1.1".
        Pattern number = Pattern.compile("(?<!\\d)(?<!\\d\\.)" + Pattern.quote(rule.getNumber()) + "(?!\\.?\\d)");
        for (Record ban : bans) {
            String cause = ban.get("cause", String.class);
            if (number.matcher(cause).find()) {
                Timestamp expires_on = ban.get("expires_on", Timestamp.class);
                // Only records that expire later than now minus getMaxPunish are counted, so the
                // maximum length also serves as the look-back window; future expiries count too.
                if (expires_on.after(new Timestamp(System.currentTimeMillis() - rule.getMaxPunish()))) {
                    count++;
                }
            }
        }
        // No recent matching record falls back to the minimum, the same as an empty history.
        if (count == 0) {
            return rule.getMinPunish();
        }
        // The cast drops the fraction. For example, min 3600000, rate 1.5 and count 2 give
        // 10800000, which is returned only if it is below the maximum.
        long total = (long) (rule.getMinPunish() * rule.getRate() * count);
        if (total < rule.getMaxPunish()) {
            return total;
        }
        return rule.getMaxPunish();
    }

    public static PunishService getInstance() {
        return instance;
    }

    public PlayerService getPlayerService() {
        return playerService;
    }

    /**
     * Returns the live map, which onEnable clears and fills again on reload.
     */
    public HashMap<String, Rule> getRules() {
        return rules;
    }

    public static List<Character> getNumbers() {
        return numbers;
    }

    public static Map<Character, Long> getTimeValue() {
        return timeValue;
    }
}
