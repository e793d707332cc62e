/*
 * A named hologram that can run a command when a player clicks it. setClickCommand makes the
 * stored command start with a slash, and a click sends it as the clicking player's chat message.
 */
package net.drasavel.bukkit.service.gamesystems.holo;

import lombok.Getter;
import net.drasavel.bukkit.api.cliententity.ClientEntityUseEvent;
import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Message;

import org.bukkit.Location;

public class ConfigurableHolo extends DefaultHolo implements Holo {

    @Getter
    private String clickCommand = "";
    @Getter
    private final String name;

    public ConfigurableHolo(Location location, Message message, String name) {
        super(location, message);
        this.name = name;
    }

    public ConfigurableHolo(Location location, String name, String text, String... replaced) {
        super(location, text, replaced);
        this.name = name;
    }

    /**
     * Examples: "spawn" becomes "/spawn", "/spawn" is kept, a bare "/" becomes empty, and an empty
     * value is kept as it is.
     */
    public void setClickCommand(String command) {
        if (command == null || command.isEmpty()) {
            this.clickCommand = command;
        } else if (command.startsWith("/")) {
            this.clickCommand = command.length() == 1 ? "" : command;
        } else {
            this.clickCommand = "/" + command;
        }

    }

    @Override
    public void onClick(ClientEntityUseEvent clientEntityUseEvent) {
        Session session = clientEntityUseEvent.getSession();
        // An empty command means clicks do nothing.
        if (getClickCommand().isEmpty()) {
            return;
        }

        // Bukkit handles chat text that begins with a slash as a command issued by the player.
        session.getPlayer().chat(getClickCommand());

    }

    @Override
    public String toString() {
        return "ConfigurableHolo(super=" + super.toString() + ", clickCommand=" + this.getClickCommand() + ", name=" + this.getName() + ")";
    }
}
