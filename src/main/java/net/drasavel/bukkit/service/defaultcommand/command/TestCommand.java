/*
 * Registers a "test" command that passes the sender's session and raw arguments to a static,
 * replaceable hook, then sends "run" and "end (Nms)" to the sender. The hook starts as a lambda
 * that does nothing and is replaced through setTest; because the field is static, the replacement
 * applies to every instance. Tab completion returns the event's default list.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class TestCommand extends BukkitCommand {

    /**
     * Shared hook called by execute. The default does nothing, so the command works before setTest
     * is ever called.
     */
    private static TestRunnable test = (session, args) -> {};

    public TestCommand() {
        super("test", "drasavel.libs.command.test");
    }

    private Random random = new Random();

    public static void setTest(TestRunnable test) {
        TestCommand.test = test;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        Player sender = null;
        if (event.getSender() instanceof Player)
            sender = (Player) event.getSender();

        return event.defaultTabComplete();
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        Player player = sender instanceof Player ? (Player) sender : null;
        // Console senders get a null session, so any hook passed to setTest has to accept null.
        Session session = player != null ? Session.getSession(player) : null;

        // Any Exception from the hook is printed and swallowed, so the replies below are still
        // sent.
        try {
            test.run(session, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Location loc = player != null ? player.getLocation() : null;

        assert player != null;
        assert session != null;
        assert loc != null;
        // The clock starts after the hook has returned and stops after the first reply, so the
        // reported milliseconds cover only sending "run".
        long time = System.currentTimeMillis();
        sender.sendMessage("run");
        sender.sendMessage("end (" + (System.currentTimeMillis() - time) + "ms)");
    }

    public void test(List<CommandSender> senders) {
    }

    public interface TestRunnable {
        void run(Session session, String[] args);
    }

}
