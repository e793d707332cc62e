package net.drasavel.bukkit.service.utils.detectcheat;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;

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
        // Must come first, because the result callback messages event.getPlayer().
        event.requireSenderPlayer();

        // The callback runs at once for unsupported versions. Otherwise it runs later, from a
        // resource pack status event or the timeout sweep.
        detectCheatService.detect(event.getSession(), result -> {
            if (result.equals(DetectCheatService.Result.ERROR_UNSUPPORTED)) {
                event.getPlayer().sendMessage("§cПоддедживается только версия 1.8x.");
                return;
            }

            event.getPlayer().sendMessage("§aРезультат тестирования: " + result.name() + ".");
        });
    }
}
