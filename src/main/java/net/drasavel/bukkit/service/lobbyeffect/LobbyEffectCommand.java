/*
 * Registers the lobbyeffect command, with its alias myeffect and its permission, only when the
 * lobby effect service bean exists. A single argument is matched against the effect keys, which
 * are effect type names, and the first match is applied to the sender's effect state.
 */
package net.drasavel.bukkit.service.lobbyeffect;

import java.util.Collection;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(LobbyEffectService.class)
@Component
public class LobbyEffectCommand extends BukkitCommand {

    @Autowired
    private LobbyEffectService lobbyEffectService;

    public LobbyEffectCommand() {
        super("lobbyeffect", "drasavel.command.lobbyeffect", "myeffect");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        // Completion is offered only for the first argument; null is returned otherwise.
        if (event.size() == 1) {
            return lobbyEffectService.getEffectList().stream().map(CollectiableEffect::getCollectiableKey).collect(Collectors.toList());
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // Comes before the cast of the sender to Player.
        event.requireSenderPlayer();
        Session session = Session.getSession((Player) sender);
        if (event.size() == 1) {
            // Matching is exact and case-sensitive; naming the active effect stops it, and an
            // unknown key does nothing.
            lobbyEffectService.getEffectList().stream().filter(collectiableEffect ->
                    collectiableEffect.getCollectiableKey().equals(args[0])).findFirst().ifPresent(effect ->
                    HubEffectPlayer.get(session,hubEffectPlayer -> hubEffectPlayer.setActiveEffect(effect,false)));
        }
    }
}
