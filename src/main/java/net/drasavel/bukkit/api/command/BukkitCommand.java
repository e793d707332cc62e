/*
 * Base for server commands: Bukkit calls execute or tabComplete, which strip [] or <> wrappers
 * from the arguments in place and then hand off to the abstract execute(CommandEvent) or the
 * overridable tab. For players, execute first checks a cooldown map keyed by session id;
 * subclasses fill it through setNextUseTime, and getNextUseTime prunes expired entries at most
 * once per ten minutes. Exceptions from subclass code are logged and reported to the sender, while
 * CommandException is dropped without output.
 */
package net.drasavel.bukkit.api.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.player.Session;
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

    private static final Logger log = Logger.getLogger(BukkitCommand.class.getName());

    /**
     * Maps player id to the epoch millis before which the command is on cooldown; entries stay
     * until a prune finds them past.
     */
    private final Map<Integer, Long> nextUseTime = new HashMap<>();

    private long lastCleanUp = System.currentTimeMillis();

    public BukkitCommand(String name, @Nullable String permission, String... aliases) {
        super(name);
        setPermission(permission);
        setPermissionMessage("lang:нет_прав");
        setAliases(Arrays.asList(aliases));
    }

    /**
     * Убирает из предложений автодополнения такие которые не имеют отношения к реальному тексту
     *
     * @param list - список всех предложений автодополнения
     * @param args - текущие слова
     * @return - отфильтрованный список предложений
     */
    static List<String> filterTabResponse(Collection<String> list, String[] args) {
        // Keeps suggestions that contain the last word anywhere, ignoring case, so "ar" keeps
        // "Start"; an empty last word keeps every suggestion. It reads args[args.length - 1], so
        // args must not be empty.
        return list.stream()
                .filter(el -> StringUtils.containsIgnoreCase(el, args[args.length - 1]))
                .collect(Collectors.toList());
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String label, String[] args) {

        // Args are rewritten before anything else, so CommandEvent and the error log both see the
        // stripped values.
        fixArgs(args);

        if (!testPermission(sender)) return false;

        if (sender instanceof Player) {
            Session session = Session.getSession((Player) sender);

            // No stored entry yields -1, which is always below current, so such players pass
            // straight through.
            long time = getNextUseTime(session.getId());
            long current = System.currentTimeMillis();

            boolean bypassDelay = sender.hasPermission("drasavel.permission.command.bypass.delay");

            // On cooldown the player is told the remaining time in whole seconds, e.g. 2500 ms
            // left shows 2; bypass holders get a different message key and still run the command.
            if (time > current) {
                session.sendTranslation(bypassDelay
                        ? "эту_команду_теперь_можно_часто"
                        : "эту_команду_нельзя_часто", "%cmd%", label, "%time%", TimeUtils.displaySecond((time - current) / 1000, session.getLang()));
                if (!bypassDelay) return false;
            }
        }

        // With the report permission, a sender also gets a hover error report along with the
        // generic error message.
        try {
            execute(new CommandEvent(this, args, sender, label));
        } catch (CommandException e) {
            // Тут вообще нечего делать
        } catch (Exception e) {
            log.info("Ошибка во время выполнения команды /" + label + " " + String.join(" ", args));
            e.printStackTrace();
            sender.sendMessage(Message.getTranslation("error.команда", getSenderLang(sender)));

            if (sender.hasPermission("drasavel.permission.report.error")) {
                ChatComponent.getErrorReport(e, Message.getTranslation("error.наведи", getSenderLang(sender)))
                        .send(sender);
            }
        }

        // The result is false on every path, including a successful run.
        return false;
    }

    /**
     * Players get their session language; the console and other non-player senders get Russian.
     */
    private static Lang getSenderLang(CommandSender sender) {
        if (sender instanceof Player) return Session.getSession(((Player) sender)).getLang();
        else return Lang.RU;
    }

    @NotNull
    @Override
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String label, String[] args) {
        fixArgs(args);

        Collection<String> result;

        try {
            result = tab(new CommandEvent(this, args, sender, label));
        } catch (CommandException e) {
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        // A null from tab or a caught exception both become an empty list, so no suggestions are
        // shown.
        if (result == null) {
            return Collections.emptyList();
        }

        return filterTabResponse(result, args);
    }

    @Nullable
    public Collection<String> tab(CommandEvent event) {
        // Subclasses override this to supply their own candidates and may return null.
        return event.defaultTabComplete();
    }

    public abstract void execute(CommandEvent event);

    /**
     * Убирает скобки [] и <> вокруг аргументов
     *
     * @param args - аргументы
     */
    private void fixArgs(String[] args) {
        try {
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                // Only words longer than two characters change: "[x]" becomes "x", while "[]" and
                // "<>" stay as they are, and a mismatched pair like "[x>" is kept.
                if (arg.length() > 2) {
                    char c0 = arg.charAt(0);
                    char cl = arg.charAt(arg.length() - 1);

                    if (c0 == '[' && cl == ']' || c0 == '<' && cl == '>') {
                        args[i] = arg.substring(1, arg.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pruning runs only as a side effect of this lookup, so a command nobody uses never prunes its
     * map.
     */
    public long getNextUseTime(int playerId) {
        long current = System.currentTimeMillis();

        // Каждые 10 минут выполняем сборку мусора
        if (current - lastCleanUp > 10 * 60 * 1000L) {
            lastCleanUp = current;
            nextUseTime.values().removeIf(nextUseTime -> nextUseTime < current); // Если nextUseTime меньше current - значит оно устарело
        }

        return nextUseTime.getOrDefault(playerId, -1L);
    }

    /**
     * Overwrites any earlier value; this class never calls it, so a cooldown exists only where a
     * subclass sets one, e.g. current time plus 5000 for a five-second delay.
     */
    public void setNextUseTime(int playerId, long nextUseTime) {
        this.nextUseTime.put(playerId, nextUseTime);
    }

    protected void sendCommandHelp(Session session) {
        // The key uses the primary name, e.g. command.help.spawn, so an alias used as the label
        // does not change it.
        session.sendTranslation("command.help." + getName());
    }

}
