/*
 * Builds a six-row singleton GUI that shows each stored offer as a paper item. It reads the list
 * from OfferService's static instance when the GUI is constructed.
 */
package net.drasavel.bukkit.service.staff.offer.gui;

import java.util.logging.Logger;

import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton.SingletonGuiItemText;
import net.drasavel.bukkit.service.staff.offer.OfferService;

import org.bukkit.Material;

public class OffersGui extends SingletonGui {

    private static final Logger log = Logger.getLogger(OffersGui.class.getName());

    public OffersGui(String key) {
        super(key, 6, "offer.gui.title");
        int x=1;
        int y=1;
        // Slots fill left to right with x from 1 to 9, then wrap to the next row. After the ninth
        // item of row 6, y becomes 7 and any further offers are skipped, so at most 54 (6 × 9)
        // appear, matching the list cap.
        for (String offer : OfferService.getInstance().getActiveOffers()) {
            if(y==7) continue;
            addItem(new SingletonGuiItemText(this, x,y, Material.PAPER, "offer.gui.item", "{text}",offer));
            if(x==9) {
                x = 1;
                y++;
            }else x++;

        }

    }
}
