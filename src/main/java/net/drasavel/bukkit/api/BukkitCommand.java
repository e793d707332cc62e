/*
 * Serves as the base for server commands, wrapping each subclass's abstract execute(CommandEvent)
 * with argument cleanup, a permission check, a per-player cooldown and error reporting. Before
 * running, execute strips enclosing brackets from arguments, checks permission and compares the
 * player's session id against the nextUseTime map. tabComplete runs the same cleanup, asks tab()
 * for candidates and filters them against the last argument. The cooldown map is filled only
 * through setNextUseTime, and expired entries are pruned lazily inside getNextUseTime.
 */
package net.drasavel.bukkit.api;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public abstract class BukkitCommand extends Command {

    private final static Logger log = Logger.getLogger(BukkitCommand.class.getName());

    /**
     * Absolute cooldown expiry times in epoch milliseconds, keyed by session id, with one map for
     * each command instance.
     */
    private final Map<Integer, Long> nextUseTime = new HashMap<>();

    /**
     * Time of the last prune, which limits pruning to once every ten minutes.
     */
    private long lastCleanUp = System.currentTimeMillis();

    public BukkitCommand(String name, @Nullable String permission, String... aliases) {
        super(name);
        setPermission(permission);
        setPermissionMessage("lang:нет_прав");
        setAliases(Arrays.asList(aliases));
    }

    /**
     * Keeps candidates that contain the last argument anywhere, ignoring case, so "st" keeps both
     * "Steve" and "test".
     */
    static List<String> filterTabResponse(Collection<String> list, String[] args) {
        return list.stream()
                .filter(el -> StringUtils.containsIgnoreCase(el, args[args.length - 1]))
                .collect(Collectors.toList());
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String label, String[] args) {
        // Mutates args in place, so the CommandEvent and the error log below both see the stripped
        // values.
        fixArgs(args);
        if (!testPermission(sender)) return false;
        if (sender instanceof Player) {
            Session session = Session.getSession((Player) sender);

            long time = getNextUseTime(session.getId());
            long current = System.currentTimeMillis();
            boolean bypassDelay = sender.hasPermission("drasavel.permission.command.bypass.delay");
            // A pending cooldown always sends a message, but only senders without the bypass
            // permission are stopped. The remaining time is shown in whole seconds by integer
            // division, so 1500 ms left displays as 1.
            if (time > current) {
                session.sendTranslation(bypassDelay ? "эту_команду_теперь_можно_часто" : "эту_команду_нельзя_часто",
                        "%cmd%", label, "%time%", TimeUtils.displaySecond((time - current) / 1000, session.getLang()));
                if (!bypassDelay) return false;
            }
        }
        try {
            // A CommandException is treated as a normal stop with no log or report, while any
            // other exception is logged and answered with a translated error.
            execute(new CommandEvent(this, args, sender, label));
        } catch (CommandException ignored) {
        } catch (Exception ex) {
            log.info("Ошибка во время выполнения команды /" + label + " " + String.join(" ", args));
            ex.printStackTrace();
            sender.sendMessage(Message.getTranslation("error.команда", getSenderLang(sender)));
            // Only holders of this permission receive the hover error report built from the
            // exception.
            if (sender.hasPermission("drasavel.permission.report.error"))
                ChatComponent.getErrorReport(ex, Message.getTranslation("error.наведи", getSenderLang(sender))).send(sender);
        }
        // Returns false whether the command succeeded, was stopped or failed.
        return false;
    }

    /**
     * Senders that are not players, such as the console, fall back to Lang.RU.
     */
    private static Lang getSenderLang(CommandSender sender) {
        if (sender instanceof Player) {
            return Session.getSession((Player) sender).getLang();
        }
        return Lang.RU;
    }

    @Override
    @NotNull
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, String[] args) {
        fixArgs(args);
        Collection<String> result;
        try {
            result = tab(new CommandEvent(this, args, sender, alias));
        } catch (CommandException ignored) {
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        // A null result, whether returned by tab or caused by an exception, yields no suggestions.
        if (result == null) return Collections.emptyList();
        return filterTabResponse(result, args);
    }

    /**
     * By default this defers to the event's own completion, and subclasses may override it and
     * return null to offer nothing.
     */
    @Nullable
    public Collection<String> tab(CommandEvent event) {
        return event.defaultTabComplete();
    }

    public abstract void execute(CommandEvent event);

    // Strips enclosing [] or <> from each argument
    private void fixArgs(String[] args) {
        try {
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                // Requires more than two characters, so "<>" and "[]" stay as they are, while
                // "<name>" becomes "name". Mismatched pairs such as "[x>" are also left unchanged.
                if (arg.length() > 2) {
                    char c0 = arg.charAt(0), cl = arg.charAt(arg.length() - 1);
                    if ((c0 == '[' && cl == ']') || (c0 == '<' && cl == '>'))
                        args[i] = arg.substring(1, arg.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getNextUseTime(int playerId) {
        long current = System.currentTimeMillis();
        // Pruning runs only when more than 600000 ms have passed and removes every entry whose
        // time is already past. A missing entry returns -1, which is always below the current
        // time, so no cooldown applies.
        if (current - lastCleanUp > 600000) {
            lastCleanUp = current;
            nextUseTime.values().removeIf(nextUseTime -> nextUseTime < current);
        }
        return nextUseTime.getOrDefault(playerId, -1L);
    }

    /**
     * Expects an absolute timestamp, for example the current time plus 5000 for a five second
     * cooldown.
     */
    public void setNextUseTime(int playerId, long nextUseTime) {
        this.nextUseTime.put(playerId, nextUseTime);
    }
}
