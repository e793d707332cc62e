/*
 * Shows or sets a world's time of day in ticks, replying to players with translated messages and
 * to other senders in plain text. execute chooses between showing and setting from the argument
 * count and from whether the last argument names a world. It then hands off to sendTime or
 * setTime, which check a permission only for players.
 */
package net.drasavel.bukkit.service.defaultcommand.command.time;

import java.util.ArrayList;
import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.command.CommandException;
import net.drasavel.bukkit.api.player.Session;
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
     * Built once in the constructor from "day", "night", the worlds loaded at that moment, and 25
     * tick values 0, 1000, ... 24000, so worlds loaded later never appear.
     */
    private final ArrayList<String> values = new ArrayList<>();

    public TimeCommand() {
        super("time", null);

        values.add("day");
        values.add("night");

        Bukkit.getWorlds().forEach(world -> values.add(world.getName()));

        for(int i = 0; i <= 24; i++) {
            values.add("" + (i * 1000));
        }
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return values;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        Player player = event.getSender() instanceof Player ? (Player) sender : null;

        if(args.length == 0) {
            event.requireSenderPlayer();
            assert player != null;
            sendTime(sender, player.getWorld(), event);
            return;
        }

        // Lowercased in place, so every later read of args[0] sees the lowercased text, including
        // value when only one argument is given.
        args[0] = args[0].toLowerCase();

        if(args[0].equals("help")) {
            sendCommandHelp(event.getSession());
            return;
        }

        // The last argument decides the action: a loaded world name shows that world's time
        // whatever came before it, so "/time x survival" shows the time in survival.
        String value = args[args.length - 1];

        if(Bukkit.getWorld(value) != null) {
            sendTime(sender, event.getWorld(value), event);
            return;
        }

        World world = null;

        // With one argument the value applies to the sender's own world, which needs a player.
        // With two or more, args[0] names the world and any middle arguments are ignored.
        if(args.length == 1) {
            event.requireSenderPlayer();
            assert player != null;
            world = player.getWorld();
        } else {
            world = event.getWorld(args[0]);
        }

        if(value.equals("day")) {
            setTime(sender, world, 6000, event);
            return;
        }

        if(value.equals("night")) {
            setTime(sender, world, 18000, event);
            return;
        }

        // Values other than day (6000) and night (18000) must parse as an int between 0 and 24000.
        int time = event.parseInt(value);
        event.requireRange(time, 0.0, 24000.0);
        setTime(sender, world, time, event);
    }

    private void sendTime(CommandSender sender, World world, CommandEvent event) throws CommandException {

        if(sender instanceof Player) {
            Player player = (Player) sender;
            // Players need this permission to view the time; %time% receives the HH:mm clock from
            // getTime and %value% the raw tick count.
            event.requirePermission("drasavel.libs.command.time");

            sender.sendMessage(Message.getTranslation("просмотр_времени", Session.getSession(player).getLang())
                    .replace("%time%", getTime(world))
                    .replace("%value%", "" + world.getTime())
                    .replace("%world%", world.getName()));
        }else{
            sender.sendMessage("В мире '" + world.getName() + "' время " + getTime(world) + " (" +world.getTime() + ").");
        }
    }

    private void setTime(CommandSender sender, World world, long time, CommandEvent event) throws CommandException {

        if(sender instanceof Player) {
            Player player = (Player) sender;
            // The edit permission is checked before world.setTime and only for players, so other
            // senders set the time without a check.
            event.requirePermission("drasavel.libs.command.time.edit");

            world.setTime(time);
            player.sendMessage(Message.getTranslation("время_изменено", Session.getSession(player).getLang())
                    .replace("%time%", time+"")
                    .replace("%world%", world.getName()));
        }else{
            world.setTime(time);
            sender.sendMessage("Время изменено в мире '" + world.getName() + "' на " + time + ".");
        }
    }



    /**
     * Returns the parsed tick count, or null when the text is not a long or lies outside 0 to
     * 24000, so "25000" yields null.
     */
    private Long pasteLong(CommandSender sender, String time) {
        long value = -1;

        try{
            value = Long.parseLong(time);
        }catch(Exception e){
            return null;
        }

        if(value < 0 || value > 24000) return null;

        return value;
    }



    // Converts world ticks to an HH:mm clock string (tick 0 is 06:00)
    private String getTime(World world){
        // Hours are shifted by six and wrap around. 13500 ticks gives hour 13+6=19 and minute
        // 500*60/1000=30, so "19:30"; 20000 ticks gives 20-18=2, so "02:00".
        long time = world.getTime();
        long minute = time;
        time/=1000;
        time+=time<18?6:-18;
        minute -= minute/1000 * 1000;
        minute = minute * 60 / 1000;

        String get = "";

        get += time<10? "0"+time : time;
        get+=":";
        get += minute<10? "0"+minute : minute;

        return get;
    }
}
