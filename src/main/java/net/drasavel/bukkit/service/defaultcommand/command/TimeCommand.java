/*
 * Shows or sets a world's time in ticks. With no arguments, execute shows the sender's world;
 * "help" sends a help key; a last argument that names a loaded world shows that world. Otherwise
 * the last argument must be "day" (6000), "night" (18000) or a number bounded by 0 and 24000, and
 * it is applied to the sender's world when it is the only argument, or to the world named by the
 * first argument. sendTime and setTime check the view and edit permissions only for players, and
 * getTime renders the ticks as a clock for display.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.ArrayList;
import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.CommandException;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class TimeCommand extends BukkitCommand {

    /**
     * Tab values built once in the constructor: "day", "night", the names of worlds loaded at that
     * moment, and 0, 1000, ... 24000 (25 numbers). The same list is returned whatever has been
     * typed.
     */
    private final ArrayList<String> values1 = new ArrayList<>();

    public TimeCommand() {
        // No command permission is passed here; the permission checks in this class are made per
        // action in sendTime and setTime.
        super("time", null);
        values1.add("day");
        values1.add("night");
        Bukkit.getWorlds().forEach(world -> values1.add(world.getName()));
        for (int i = 0; i <= 24; i++)
            values1.add(i * 1000 + "");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return values1;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        Player player = event.getSender() instanceof Player ? (Player) sender : null;

        if (args.length == 0) {
            event.requireSenderPlayer();
            assert player != null;
            sendTime(sender, player.getWorld(), event);
            return;
        }

        // Lowercased in place, so "HELP" matches below and any later getWorld(args[0]) also
        // receives the lowercased name.
        args[0] = args[0].toLowerCase();
        if (args[0].equals("help")) {
            event.getSender().sendMessage("key:описание_команды_time");
            return;
        }

        // The last argument is always the value. For example, "/time world_nether 6000" gives
        // value "6000" with the world taken from args[0], while "/time world_nether" gives a value
        // that names a world, so that world's time is shown.
        String value = args[args.length - 1];

        // The world-name check runs before the "day" and "night" checks, so a world literally
        // named "day" is shown rather than set.
        if (Bukkit.getWorld(value) != null) {
            sendTime(sender, event.getWorld(value), event);
            return;
        }

        World world = null;

        if (args.length == 1) {
            event.requireSenderPlayer();
            assert player != null;
            world = player.getWorld();
        } else {
            world = event.getWorld(args[0]);
        }

        if (value.equals("day")) {
            setTime(sender, world, 6 * 1000, event);
            return;
        }

        if (value.equals("night")) {
            setTime(sender, world, 18 * 1000, event);
            return;
        }

        // Accepts any tick count bounded by 0 and 24000, for example 13500.
        int time = event.parseInt(value);
        event.requireRange(time, 0d, 24 * 1000d);


        setTime(sender, world, time, event);
    }

    /**
     * Only players need drasavel.libs.command.time. The console always gets an untranslated reply.
     */
    private void sendTime(CommandSender sender, World world, CommandEvent event) throws CommandException {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            event.requirePermission("drasavel.libs.command.time");
            // Fills the %time% (clock), %value% (raw ticks) and %world% placeholders of the
            // translated template.
            sender.sendMessage(Message.getTranslation("просмотр_времени", Session.getSession(player).getLang()).replace("%time%", getTime(world)).replace("%value%", world.getTime() + "").replace("%world%", world.getName()));
        } else {
            sender.sendMessage("В мире '" + world.getName() + "' время " + getTime(world) + " (" + world.getTime() + ").");
        }
    }

    private void setTime(CommandSender sender, World world, long time, CommandEvent event) throws CommandException {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            // The permission check runs before world.setTime, so if it throws, the time is left
            // unchanged.
            event.requirePermission("drasavel.libs.command.time.edit");
            world.setTime(time);
            player.sendMessage(Message.getTranslation("время_изменено", Session.getSession(player).getLang()).replace("%time%", time + "").replace("%world%", world.getName()));
        } else {
            world.setTime(time);
            sender.sendMessage("Время изменено в мире '" + world.getName() + "' на " + time + ".");
        }
    }

    /**
     * Parses a tick count and returns null when parsing fails or the value lies outside 0 to
     * 24000, for example "25000" gives null and "600" gives 600.
     */
    private Long pasteLong(CommandSender sender, String time) {
        long value = -1;
        try {
            value = Long.parseLong(time);
        } catch (Exception e) {
            return null;
        }

        if (value < 0 || value > 24 * 1000)
            return null;

        return value;
    }

    // Converts world ticks into an HH:mm clock string, where tick 0 is 06:00
    private String getTime(World world) {
        long time = world.getTime();
        long minute = time;

        time /= 1000;
        // Shifts the hour so that tick 0 reads 06:00 and wraps after 18. For example, 20000 ticks
        // gives hour 20, which becomes 20 - 18 = 2, so the result starts with "02".
        time = time >= 18 ? time - 18 : time + 6;

        minute = minute - (minute / 1000) * 1000;
        // 1000 ticks make one hour, so the minute is the remainder * 60 / 1000. Example: 13500 leaves
        // 500, and 500 * 60 / 1000 gives 30, so the result is "19:30".
        minute = minute * 60 / 1000;

        String get = "";
        // Zero-pads to two digits, so hour 2 becomes "02".
        get += (time < 10 ? "0" + time : time);
        get += ":";
        get += (minute < 10 ? "0" + minute : minute);

        return get;
    }
}
