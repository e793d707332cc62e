/*
 * Spring component created only when a LobbyEffectService bean exists. It registers the
 * "lobbyeffect" command, passing BukkitCommand its name and two more strings. Tab completion lists
 * every effect key for the first argument, and execution lets a player pick an effect by its key.
 */
package net.drasavel.bukkit.service.player.lobbyeffect;

import java.util.Collection;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;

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
        if (event.size() == 1) {
            return lobbyEffectService.getEffectList().stream().map(CollectiableEffect::getCollectiableKey).collect(Collectors.toList());
        }
        // Returns null for every argument position other than the first.
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // Checked before the cast to Player on the next line.
        event.requireSenderPlayer();
        Session session = Session.getSession((Player) sender);


        // Any other argument count does nothing.
        if (event.size() == 1) {
            // Matching is exact and case-sensitive; with duplicate keys the first wins, and an
            // unknown key does nothing and sends no message. Picking the effect already active
            // stops it.
            lobbyEffectService.getEffectList().stream().filter(collectiableEffect -> collectiableEffect.getCollectiableKey().equals(args[0])).findFirst().ifPresent(effect -> HubEffectPlayer.get(session, hubEffectPlayer -> {
                hubEffectPlayer.setActiveEffect(effect, false);
            }));
        }
    }
}
