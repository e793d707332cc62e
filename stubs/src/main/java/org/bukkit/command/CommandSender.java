// Stand-in for the Bukkit API (host server): CommandSender, whoever runs commands and gets messages.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);

    void sendMessage(String[] messages);

    Server getServer();

    String getName();

    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
