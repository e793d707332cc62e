/*
 * Defines a six-row singleton GUI titled by the offer.create.gui.title key; its constructor adds
 * no items.
 */
package net.drasavel.bukkit.service.staff.offer.gui;

import java.util.logging.Logger;

import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;

public class CreateOfferGui extends SingletonGui {

    private static final Logger log = Logger.getLogger(CreateOfferGui.class.getName());

    public CreateOfferGui(String key) {
        super(key, 6, "offer.create.gui.title");

    }
}
