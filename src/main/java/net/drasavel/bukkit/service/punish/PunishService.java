/*
 * Runs the server side of punishments. It registers the punish, warn, mute, ban and moderate GUIs,
 * loads rule rows from SQL into a map keyed by rule number, and listens on the moderate.execute
 * Redis channel to make online players run commands. When a player holds a Punish draft with a
 * reason, their next chat line is consumed as the duration and published toward the proxy as a
 * command. parseTime turns text like 1d12h into milliseconds, and getPunishTime scales a rule's
 * minimum by how many matching past punishments the player or their last IP has, capped at the
 * maximum.
 */
package net.drasavel.bukkit.service.punish;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.punish.gui.IndividualGuiBan;
import net.drasavel.bukkit.service.punish.gui.IndividualGuiModerate;
import net.drasavel.bukkit.service.punish.gui.IndividualGuiMute;
import net.drasavel.bukkit.service.punish.gui.IndividualGuiPunish;
import net.drasavel.bukkit.service.punish.gui.IndividualGuiWarn;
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
public class PunishService extends BukkitConfigurableService implements Listener
{
    /**
     * Static handle set in onInit; Rule's constructor reaches parseTime through it, so rules can
     * only be built after this bean is initialised.
     */
    private static PunishService instance;
    /**
     * Set after the first subscribe, so every onEnable call after that skips subscribing.
     */
    private boolean subscribed;
    @Autowired
    private GuiService guiService;
    @Autowired
    private PlayerService playerService;
    private final HashMap<String, Rule> rules = new HashMap<>();
    private static final List<Character> numbers = Arrays.asList('0', '1', '2', '3', '4', '5', '6', '7', '8', '9');
    /**
     * Maps a unit letter to milliseconds, with Cyrillic and Latin letters for days, hours, minutes
     * and seconds in both cases.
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
        // Re-registers the GUIs, keeps the one Redis subscription, and refills the cleared rules map.
        onEnable();
    }

    @PostConstruct
    public void onInit() {
        // Set before onEnable because the Rule constructors run there use getInstance.
        instance = this;
        this.onEnable();
    }

    public void onEnable() {
        this.guiService.registerGui(IndividualGuiPunish.class, IndividualGuiPunish::new);
        this.guiService.registerGui(IndividualGuiWarn.class, IndividualGuiWarn::new);
        this.guiService.registerGui(IndividualGuiMute.class, IndividualGuiMute::new);
        this.guiService.registerGui(IndividualGuiBan.class, IndividualGuiBan::new);
        this.guiService.registerGui(IndividualGuiModerate.class, IndividualGuiModerate::new);
        // The if guards only the subscribe call; the rules reload below runs on every call.
        if (!this.subscribed)
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) ->
        {
            // Fields are split on a separator character: field 0 is a session id, field 1 is
            // either a command or the word checkcommand, and field 2 is the command to check.
            String[] data = message.split("☭");
            // Integer.parseInt throws on a non-numeric id, and an id with no local session leaves
            // the message ignored.
            Session user = Session.getSession(Integer.parseInt(data[0]));
            if (user != null)
            {
                if (data[1].equalsIgnoreCase("checkcommand"))
                {
                    // Runs data[2] only if it exactly equals a registered command label
                    // (case-sensitive), so the chatted line is exactly that label.
                    if (BukkitUtils.getKnownCommands().keySet().stream().anyMatch((command) -> command.equals(data[2])))
                    {
                        Scheduler.run(() -> user.getPlayer().chat("/" + data[2]));
                    }
                }
                else
                {
                    // Any other field 1 is chatted as a slash command as it stands, arguments
                    // included.
                    Scheduler.run(() -> user.getPlayer().chat("/" + data[1]));
                }
            }
        }, "moderate.execute");
        this.subscribed = true;
        // Cleared before refilling so rules deleted from the table disappear on reload; for a
        // duplicate number, the last row read wins.
        this.rules.clear();
        for(Record record : SQL.getJooq().fetch("SELECT * FROM `rules`"))
        {
            String number = record.get("number", String.class);
            String text = record.get("rule", String.class);
            String reason = record.get("reason", String.class);
            String punish = record.get("punish", String.class);
            // Auto-unboxing means a NULL type or rate column throws NullPointerException here.
            int type = record.get("type", Integer.class);
            float rate = record.get("rate", Float.class);
            // Each Rule parses its punish string with parseTime while being constructed.
            this.rules.put(number, new Rule(number, reason, text, punish, type, rate));
        }
    }

    /**
     * LOWEST priority runs first, so later listeners see the message already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent e)
    {
        Session session = Session.getSession(e.getPlayer());
        String msg = e.getMessage();
        Punish punish = session.getMetadata("punish", Punish.class);
        // A draft whose reason is still null does not capture chat.
        if (punish != null && punish.getReason() != null)
        {
            // The draft is removed before anything is sent, so each draft captures exactly one
            // chat line, including a cancel.
            session.removeMetadata("punish");
            // The check is a lower-case prefix match, so "Cancel now" or "отменить" also cancel.
            if (msg.toLowerCase().startsWith("отмена") || msg.toLowerCase().startsWith("cancel"))
            {
                session.sendTranslation("punish.canceled");
            }
            else
            {
                JedisWrapper jedisWrapper = Redis.getJedis();
                // Example: with type ban, target P, chat 7d and reason R, the command is /ban P 7d
                // R, sent under the sender's session id toward the proxy.
                PlayerChatPacket punishPacket = new PlayerChatPacket(session.getId(), String.format("/%s %s %s %s", punish.getType(), punish.getPlayerName(), msg, punish.getReason()), PlayerChatPacket.Direction.BUNGEE);
                jedisWrapper.publish(PlayerChatPacket.CHANNEL, punishPacket.serialize());
                // These two reason strings additionally publish a banip with the same duration and
                // reason.
                if (punish.getReason().equalsIgnoreCase("Rule 4.1 - Cheating") || punish.getReason().equalsIgnoreCase("Пункт 4.1 - Читы"))
                {
                    PlayerChatPacket banIpPacket = new PlayerChatPacket(session.getId(), String.format("/banip %s %s %s", punish.getPlayerName(), msg, punish.getReason()), PlayerChatPacket.Direction.BUNGEE);
                    jedisWrapper.publish(PlayerChatPacket.CHANNEL, banIpPacket.serialize());
                }
            }
            punish.setReason(null);
            // Cancelled so the duration text is not broadcast as chat.
            e.setCancelled(true);
        }
    }

    /**
     * Sums number-unit pairs into milliseconds; for example, 1d12h gives 86400000 + 12 * 3600000 =
     * 129600000. Digits accumulate until a unit letter. An unknown character is printed and
     * skipped without clearing pending digits, a unit with no digits is printed and skipped, and
     * trailing digits without a unit are printed and dropped. A digit run above Integer.MAX_VALUE
     * throws NumberFormatException, and empty or unparsable text returns 0.
     */
    public long parseTime(String data)
    {
        long time = 0;
        char[] chars = data.toCharArray();
        StringBuilder value = new StringBuilder();
        for (char c : chars)
        {
            if (this.getNumbers().contains(c))
            {
                value.append(c);
            }
            else
            {
                Long type = this.getTimeValue().get(c);
                if (type == null)
                {
                    System.out.println(value.toString() + c);
                }
                else if (value.length() == 0)
                {
                    System.out.println("?" + c);
                }
                else
                {
                    time += type * Integer.parseInt(value.toString());
                    value = new StringBuilder();
                }
            }
        }
        if (value.length() != 0)
        {
            System.out.println(value.toString() + "?");
        }
        if (time == 0)
        {
            System.out.println(data);
        }
        return time;
    }

    /**
     * Returns the rule minimum when nothing matches, and otherwise min * rate * count capped at
     * max. For example, a minimum of 1 h, rate 1.5 and two matching entries give 3600000 * 1.5 * 2
     * = 10800000, or 3 h, returned if that is below the maximum.
     */
    public long getPunishTime(Rule rule, PlayerData playerData)
    {
        Record record = SQL.getJooq().fetchOne("SELECT `last_ip` FROM `players` WHERE `id`=?", playerData.getId());
        String ip = record.get("last_ip", String.class);
        // Rows are matched by player id or by the player's last IP, so punishments of other
        // accounts on that IP count too.
        Result<Record> bans = SQL.getJooq().fetch("SELECT `time`, `expires_on`, `cause` FROM `punishments_history` WHERE (player_id=? OR player_ip=?)", playerData.getId(), ip);
        if (bans.size() != 0)
        {
            int count = 0;
            // Compiled once per rule: the number as a whole, so "1.1" matches neither "11.1" nor "2.1.1".
            Pattern number = Pattern.compile("(?<!\\d)(?<!\\d\\.)" + Pattern.quote(rule.getNumber()) + "(?!\\.?\\d)");
            for (Record ban : bans)
            {
                String cause = ban.get("cause", String.class);
                if (number.matcher(cause).find())
                {
                    Timestamp expires_on = ban.get("expires_on", Timestamp.class);
                    // Counts only entries that expired within the last maxPunish milliseconds or
                    // have not expired yet; with maxPunish 0, only unexpired entries count.
                    if (expires_on.after(new Timestamp(System.currentTimeMillis() - rule.getMaxPunish())))
                    {
                        ++count;
                    }
                }
            }
            if (count != 0)
            {
                // The product is truncated to whole milliseconds, and a single matching entry
                // already gives min * rate.
                long total = (long) (rule.getMinPunish() * rule.getRate() * count);
                if (total < rule.getMaxPunish())
                {
                    return total;
                }
                return rule.getMaxPunish();
            }
            return rule.getMinPunish();
        }
        else
        {
            return rule.getMinPunish();
        }
    }

    public static PunishService getInstance() {
        return instance;
    }

    public PlayerService getPlayerService() {
        return this.playerService;
    }

    /**
     * Returns the live map, which each onEnable clears and refills.
     */
    public HashMap<String, Rule> getRules() {
        return this.rules;
    }

    public static List<Character> getNumbers() {
        return numbers;
    }

    public static Map<Character, Long> getTimeValue() {
        return timeValue;
    }
}
