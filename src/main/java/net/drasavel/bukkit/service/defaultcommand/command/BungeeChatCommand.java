/*
 * Publishes the sender's text as a PlayerChatPacket with direction BUNGEE on the Redis channel
 * PlayerChatPacket.CHANNEL. The packet carries the session id and every argument joined from index
 * 0, and the publish is handed to AsyncScheduler instead of running inline.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.PlayerChatPacket;
import net.drasavel.core.api.Redis;

import org.jetbrains.annotations.Nullable;
import org.springframework.stereotype.Component;

@Component
public class BungeeChatCommand extends BukkitCommand {

    public BungeeChatCommand() {
        // A null permission is passed, so no permission node is declared here.
        super("bungeechat", null);
    }

    @Override
    public @Nullable Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // The Redis publish runs inside the AsyncScheduler task, and the packet is built there
        // too, from the event captured by the lambda.
        AsyncScheduler.run(() -> {
            PlayerChatPacket packet = new PlayerChatPacket(event.getSession().getId(), event.joinArguments(0), PlayerChatPacket.Direction.BUNGEE);
            Redis.getJedis().publish(PlayerChatPacket.CHANNEL, packet.serialize());
        });
    }
}
