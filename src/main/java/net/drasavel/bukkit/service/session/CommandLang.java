/*
 * Handles /lang and its aliases. With exactly one argument it switches the sender's session
 * language via Lang.forName. Otherwise it opens the "lang" GUI registered by SessionService.
 */
package net.drasavel.bukkit.service.session;

import java.util.Arrays;
import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.core.api.Lang;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandLang extends BukkitCommand {

    @Autowired
    private GuiService guiService;

    public CommandLang() {
        // Aliases such as "ru" and "en" route here too. Typed with no argument, they open the GUI
        // instead of switching language.
        super("lang", null, "language", "rus", "eng", "язык", "ru", "en");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        if (args.length == 1) {
            // Suggestions are offered only for the first argument. Other positions return null.
            return Arrays.asList("ru", "en");
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();

        String[] args = event.getArgs();

        if (args.length == 1) {
            Lang lang = Lang.forName(args[0]);
            // A name that forName does not recognize does nothing and gives no feedback to the
            // player.
            if (lang != null) {
                event.getSession().setLang(lang);
            }
        } else {
            guiService.openGui(event.getSession(), "lang");
        }
    }

}
