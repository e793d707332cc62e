/*
 * Adds the player-only "detectcheat" command, guarded by its permission node and registered only
 * when a DetectCheatService bean exists. It runs the service's detection on the sender's session
 * and reports the result in chat.
 */
package net.drasavel.bukkit.service.detectcheat;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(DetectCheatService.class)
@Component
public class DetectCheatCommand extends BukkitCommand {

    private final DetectCheatService detectCheatService;

    public DetectCheatCommand(DetectCheatService detectCheatService) {
        super("detectcheat", "drasavel.libs.command.detectcheat");
        this.detectCheatService = detectCheatService;
    }

    @Override
    public void execute(CommandEvent event) {
        // Ensures a player sender before getSession and getPlayer are used.
        event.requireSenderPlayer();
        detectCheatService.detect(event.getSession(), result -> {
            // An unsupported client version gets a fixed message; every other result is printed by
            // its enum name.
            if (result.equals(DetectCheatService.Result.ERROR_UNSUPPORTED)) {
                event.getPlayer().sendMessage("§cПоддедживается только версия 1.8x.");
                return;
            }
            event.getPlayer().sendMessage("§aРезультат тестирования: " + result.name() + ".");
        });
    }
}
