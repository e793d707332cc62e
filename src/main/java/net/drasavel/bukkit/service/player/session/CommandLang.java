/*
 * Player command that sets the session language from a single argument, or opens the "lang" GUI
 * otherwise. It has no permission node and several aliases. Tab completion offers ru and en only
 * for the first argument.
 */
package net.drasavel.bukkit.service.player.session;

import java.util.Arrays;
import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.core.api.Lang;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandLang extends BukkitCommand {

    @Autowired
    private GuiService guiService;

    public CommandLang() {
        super("lang", null, "language", "rus", "eng", "язык", "ru", "en");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();

        if (args.length == 1) {
            return Arrays.asList("ru", "en");
        }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();

        String[] args = event.getArgs();

        // When Lang.forName gives null, the language is left unchanged and no message is sent.
        if (args.length == 1) {
            Lang lang = Lang.forName(args[0]);

            if (lang != null) {
                event.getSession().setLang(lang);
            }
        } else {
            // Zero arguments, or two or more, open the language GUI instead.
            guiService.openGui(event.getSession(), "lang");
        }
    }
}
