/*
 * A hologram with a fixed name and an optional command that runs when a player clicks it. The name
 * is the key that HoloService.getHoloByName and HoloCommand use to find it. setClickCommand
 * normalizes the stored command, so onClick can pass it straight to the clicking player's chat.
 */
package net.drasavel.bukkit.service.holo;

import net.drasavel.bukkit.api.ClientEntityUseEvent;
import net.drasavel.bukkit.api.DefaultHolo;
import net.drasavel.bukkit.api.Holo;
import net.drasavel.bukkit.api.Session;
import net.drasavel.core.api.Message;

import org.bukkit.Location;

public class ConfigurableHolo extends DefaultHolo implements Holo {

    /**
     * Empty means no click action, and onClick returns early on it.
     */
    private String clickCommand = "";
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
     * Adds a missing leading slash and turns a lone slash into empty: "spawn" becomes "/spawn",
     * "/spawn" is kept as it is, and "/" becomes "".
     */
    public void setClickCommand(String clickCommand) {
        if (clickCommand != null && !clickCommand.isEmpty()) {
            if (clickCommand.startsWith("/")) {
                this.clickCommand = clickCommand.length() == 1 ? "" : clickCommand;
            } else {
                this.clickCommand = "/" + clickCommand;
            }
        } else {
            this.clickCommand = clickCommand;
        }
    }

    @Override
    public void onClick(ClientEntityUseEvent clientEntityUseEvent) {
        Session session = clientEntityUseEvent.getSession();
        if(getClickCommand().isEmpty())
            return;

        // A slash-prefixed line sent through Player.chat makes the server run it as that player's
        // command, with that player's permissions.
        session.getPlayer().chat(getClickCommand());
    }

    @Override
    public String toString() {
        return "ConfigurableHolo(super=" + super.toString() + ", clickCommand=" + this.getClickCommand() + ", name=" + this.getName() + ")";
    }

    public String getClickCommand() {
        return this.clickCommand;
    }

    public String getName() {
        return this.name;
    }
}
