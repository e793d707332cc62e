/*
 * Shows the player a legend of the ampersand colour and style codes. A translated header is sent
 * first, then one fixed message in which each code is printed beside a sample "ABC" rendered in
 * that format. It is registered only alongside DefaultCommandService.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;

import org.bukkit.command.CommandSender;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class ColorsCommand extends BukkitCommand {

    public ColorsCommand() {
        super("colors", "drasavel.permission.command.bukkit.colors");
    }

    /**
     * No arguments are used, so tab completion always offers nothing.
     */
    @Override
    public Collection<String> tab(CommandEvent event) {
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        Session session = event.getSession();
        CommandSender sender = event.getSender();

        // The header goes through the session's language, while the legend below is the same for
        // every language.
        session.sendTranslation("colors.chat.list");

        // Each label is preceded by §f so the code text itself shows in white. The style samples
        // (l, m, o, k) are shown on green (§a) so the effect is visible.
        sender.sendMessage("\n" +
                "§f&1 - §1ABC §f| §f&2 - §2ABC §f| §f&3 - §3ABC §f| §f&4 - §4ABC §f| §f&5 - §5ABC\n" +
                "§f&6 - §6ABC §f| §f&7 - §7ABC §f| §f&8 - §8ABC §f| §f&9 - §9ABC §f| §f&a - §aABC\n" +
                "§f&b - §bABC §f| §f&c - §cABC §f| §f&d - §dABC §f| §f&e - §eABC §f| §f&f - §fABC\n" +
                "§f&0 - §0ABC\n§f&l - §a§lABC§f | &m - §a§mABC§f | &o - §a§oABC§f | &k - §a§kABC");
    }
}
