/*
 * A MusicalCommand named "fix", with the alias "фикс", registered as a Spring component.
 */
package net.drasavel.bukkit.service.utils.nbsplayer.command;

import org.springframework.stereotype.Component;

@Component
public class FixiesCommand extends MusicalCommand {

    public FixiesCommand() {
        super("fix", "фикс");
    }
}
