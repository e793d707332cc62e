/*
 * Registers a musical command named "fix" with one alias, relying on MusicalCommand for its
 * behaviour.
 */
package net.drasavel.bukkit.service.nbsplayer.command;

import org.springframework.stereotype.Component;

@Component
public class FixiesCommand extends MusicalCommand {
    public FixiesCommand() {
        super("fix", "фикс");
    }
}
