/*
 * Shuts the server down from the console, either at once or after a countdown. With no argument,
 * or a number of seconds at or below zero, stop kicks every session's player with a translated
 * message, sets the static shutdown flag read by isShutdown, and schedules Bukkit.shutdown three
 * seconds later. A positive number starts a task repeating each second that broadcasts the
 * remaining time at set marks and calls stop when it runs out; cancel stops the task held in the
 * field.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.MessageUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class StopCommand extends BukkitCommand {

    private static final Logger log = Logger.getLogger(StopCommand.class.getName());

    private static final String STOP = "stop";

    /**
     * Static and set in stop; isShutdown reads it without needing an instance.
     */
    private static boolean shutdown = false;

    /**
     * The countdown started by the latest /stop <seconds>; cancel acts only on the task stored
     * here.
     */
    private BukkitRunnable task = null;

    private final List<String> list = Arrays.asList("cancel", "60");

    public StopCommand() {
        super(STOP, "drasavel.permission.command.stop");
    }

    public static boolean isShutdown() {
        return shutdown;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        if (args.length == 1) {
            return list;
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        // Players are refused with a fixed message; only non-player senders such as the console go
        // on.
        if (event.getSender() instanceof Player) {
            sender.sendMessage("Эту команду можно выполнять только из консоли");
            return;
        }

        if (args.length == 0) {
            // /stop
            stop();
            return;
        }

        if (args[0].equalsIgnoreCase("cancel")) {
            try {
                // The catch also absorbs the NullPointerException when no countdown was ever
                // started, so the cancel message is sent either way.
                task.cancel();
            } catch (Exception ignored) {

            }
            sender.sendMessage(Message.getTranslation("действие_отменено", event.getSenderLang()));
            return;
        }

        // /stop [seconds]

        int sec = event.parseInt(args[0]);

        // Zero or a negative number skips the countdown.
        if (sec <= 0) {
            stop();
            return;
        }

        MessageUtils.broadcast("перезагрузка_через", "%sec%", String.valueOf(sec));

        task = new BukkitRunnable() {

            private int timer = sec;

            @Override
            public void run() {
                // timer is decremented after the comparison and before the switch. With sec = 10
                // the first run (delay 0) compares 10 and switches on 9; the run moving 2 to 1
                // broadcasts 1; stop is called on the twelfth run, once timer is already -1, about
                // 11 seconds after the command.
                if (timer-- < 0) {
                    stop();
                    cancel();
                    return;
                }
                switch (timer) {
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 10:
                    case 30:
                    case 60:
                        MessageUtils.broadcast("перезагрузка_через", "%sec%", String.valueOf(timer));
                        log.info("Перезагрузка через " + timer + ".");
                        break;
                }
            }
        };

        // Starts with no delay and repeats every 20 ticks, one second at the normal tick rate.
        task.runTaskTimer(LibsPlugin.getInstance(), 0L, 20L);
    }

    public void stop() {
        // Each player is kicked with the message in their own session language before the flag is
        // set and shutdown is scheduled.
        for (Session session : Session.getSessions()) {
            session.getPlayer().kickPlayer(Message.getTranslation("перезагрузка_сервера", session.getLang()));
        }
        StopCommand.shutdown = true;
        Scheduler.later(Bukkit::shutdown, 3L, TimeUnit.SECONDS);
    }

}
