/*
 * Admin command that grants a bonus to an online player. It parses the group, type, duration and
 * value from the arguments, then adds the bonus straight to the player's BonusesPlayer. Durations
 * are unit-suffixed strings parsed by getTime, and tab completion follows the same argument order.
 */
package net.drasavel.bukkit.service.player.bonuses.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.command.CommandException;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.bonuses.Bonus;
import net.drasavel.bukkit.service.player.bonuses.BonusType;
import net.drasavel.bukkit.service.player.bonuses.BonusesGroup;
import net.drasavel.bukkit.service.player.bonuses.BonusesPlayer;
import net.drasavel.bukkit.service.player.bonuses.BonusesService;
import net.drasavel.core.api.Message;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(BonusesService.class)
@Component
public class BonusesAdminCommand extends BukkitCommand {
    /**
     * Unit letters in Cyrillic and Latin, both cases, mapped to milliseconds for days, hours,
     * minutes and seconds; numbers holds only ASCII digits.
     */
    private static final Map<Character, Long> timeValue = new HashMap<>();
    private static final List<Character> numbers = Arrays.asList('0', '1', '2', '3', '4', '5', '6', '7', '8', '9');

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

    private BonusesService bonusesService;
    private final List<String> argsList = Arrays.asList("giveBonus");

    public BonusesAdminCommand(BonusesService bonusesService) {
        super("bonusadmin", "drasavel.libs.bonuses.admin", "bonusesadmin", "bonusa", "badmin");
        this.bonusesService = bonusesService;
    }

    @Nullable
    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();

        // Positions: subcommand, player name via default completion, group names except ALL, then
        // keys of the current bonus type map; later positions return null.
        switch (args.length) {
            case 1:
                return argsList;
            case 2:
                return event.defaultTabComplete();
            case 3:
                ArrayList<String> list = new ArrayList<>();
                for (BonusesGroup bonusesGroup : BonusesGroup.values())
                    if (bonusesGroup != BonusesGroup.ALL)
                        list.add(bonusesGroup.name());
                return list;
            case 4:
                ArrayList<String> list2 = new ArrayList<>();
                for (String bonusType : bonusesService.getBonusTypes().keySet())
                    list2.add(bonusType);
                return list2;
        }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();

        if (args.length > 0 && args[0].equalsIgnoreCase("giveBonus")) {
            // Expected form: giveBonus player group type duration value, with an optional
            // activation flag, so 6 or 7 arguments.
            if (args.length >= 6 && args.length <= 7) {
                Player player = event.getPlayer(args[1]);
                Session session = Session.getSession(player);
                BonusesPlayer bonusesPlayer = bonusesService.getBonusesSession(session);
                BonusesGroup bonusesGroup = null;
                try {
                    // Group matching ignores case; ALL is rejected by throwing into the same
                    // catch, so it gets the same not-found reply as an unknown name.
                    bonusesGroup = BonusesGroup.valueOf(args[2].toUpperCase());
                    if (bonusesGroup == BonusesGroup.ALL)
                        throw new NullPointerException();
                } catch (Exception e) {
                    event.sendValueNotFound(args[2]);
                    return;
                }

                BonusType bonusType = bonusesService.getBonusType(args[3]);
                if (bonusType == null) {
                    event.sendValueNotFound(args[3]);
                    return;
                }

                long time = getTime(args[4], event.getSender(), event);
                float boost = event.parseFloat(args[5]);
                boolean activated = false;
                if (args.length > 6) {
                    // Only "true" in any case activates; any other text leaves the bonus inactive.
                    activated = Boolean.parseBoolean(args[6]);
                }

                // Id 0 and activation time set to now only when activated, matching
                // BonusesService.giveBonus for online players.
                Bonus bonus = new Bonus(0, bonusType, bonusesGroup, boost, time, session.getId(), false, activated ? System.currentTimeMillis() : 0);
                bonusesPlayer.addBonus(bonus);
                event.getSender().sendMessage(Message.getTranslation("command_bonusesadmin_give", event.getSenderLang(), "%name%", player.getName()));
            } else
                event.getSender().sendMessage(Message.getTranslation("command_bonusesadmin_usage", event.getSenderLang()));
        } else
            event.getSender().sendMessage(Message.getTranslation("command_bonusesadmin_usage", event.getSenderLang()));
    }

    /**
     * Digits accumulate until a unit letter multiplies them: "1d2h" gives 86400000 + 2*3600000 =
     * 93600000, "10m30s" gives 630000. An unknown letter, a unit with no number, trailing digits
     * with no unit, or a zero total each report the offending fragment and throw CommandException.
     */
    private long getTime(String data, CommandSender sender, CommandEvent event) {
        long time = 0;
        char[] chars = data.toCharArray();
        StringBuilder value = new StringBuilder();
        for (char c : chars) {
            if (numbers.contains(c))
                value.append(c);
            else {
                Long type = timeValue.get(c);
                if (type == null) {
                    errorTime(value.toString() + c, event);
                    throw new CommandException();
                }
                if (value.length() == 0) {
                    errorTime("?" + c, event);
                    throw new CommandException();
                }
                // Repeated units add up, so "1h1h" gives 7200000.
                time += type * event.parseInt(value.toString());
                value = new StringBuilder();
            }
        }
        if (value.length() != 0) {
            errorTime(value.toString() + "?", event);
            throw new CommandException();
        }
        // Catches inputs like "0d" whose parts all parse but sum to nothing.
        if (time == 0) {
            errorTime(data, event);
            throw new CommandException();
        }

        return time;
    }

    private void errorTime(String data, CommandEvent event) {
        // Uses a shared translation key, substituting this command's name and the bad fragment.
        event.getSender().sendMessage(Message.getTranslation("некорректное.время.бана", event.getSenderLang(), "{command.name}", getName(), "{value}", data));
    }
}
