/*
 * Registers a player-only "guitest" command, guarded by the permission string given to the
 * superclass. The command opens one of four test GUIs through NewGuiService: with no argument it
 * opens the individual test GUI, and the first argument selects one of the other three. Spring
 * creates this component only when a NewGuiService bean exists.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.service;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.individualtest.IndividualGuiMenuPagesTest;
import net.drasavel.bukkit.service.gamesystems.guisystem.individualtest.IndividualGuiTest;
import net.drasavel.bukkit.service.gamesystems.guisystem.singletontest.SingletonGuiMenuPagesTest;
import net.drasavel.bukkit.service.gamesystems.guisystem.singletontest.SingletonGuiTest;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(NewGuiService.class)
@Component
public class GuiTestCommand extends BukkitCommand {

    private final NewGuiService guiService;

    /**
     * The constructor asks for the concrete DefaultNewGuiService but keeps it as the interface, so
     * only interface methods are called here.
     */
    public GuiTestCommand(DefaultNewGuiService guiService) {
        super("guitest", "drasavel.libs.command.guitest");
        this.guiService = guiService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        // This check comes before getSession is used, because the GUIs are opened for the sending
        // player.
        event.requireSenderPlayer();
        if (event.size() == 0) {
            guiService.openIndividualGui(event.getSession(), IndividualGuiTest.class);
        } else {
            String name = event.arg(0);
            // Any first argument other than the three cases does nothing and gives the sender no
            // message. Arguments after the first are ignored.
            switch (name) {
                case "single":
                    guiService.openSingletonGui(event.getSession(), SingletonGuiTest.class);
                    break;
                case "singlepage":
                    guiService.openSingletonGuiPages(event.getSession(), SingletonGuiMenuPagesTest.class);
                    break;
                case "individualpage":
                    guiService.openIndividualGuiPages(event.getSession(), IndividualGuiMenuPagesTest.class);
                    break;
            }
        }
    }
}
