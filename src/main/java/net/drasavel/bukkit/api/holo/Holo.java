package net.drasavel.bukkit.api.holo;

import java.util.Map;

import net.drasavel.bukkit.api.cliententity.ClientEntity;
import net.drasavel.bukkit.service.gamesystems.model.StandOption;
import net.drasavel.core.api.Message;

import org.bukkit.Location;

/**
 * Hologram contract on top of a client-side entity: it can be moved, and its text set from raw
 * text with replacements or from a translatable message.
 */
public interface Holo extends ClientEntity {

    @Deprecated
    Map<StandOption, Boolean> getOptions();

    void teleport(Location location);

    String getText();

    void setText(String text, String... replace);

    void setText(Message message);
}
