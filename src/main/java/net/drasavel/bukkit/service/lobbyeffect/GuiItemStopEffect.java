/*
 * Adds a milk-bucket button at slot 6,6 of the effects menu that stops the player's current lobby
 * effect and then hides itself.
 */
package net.drasavel.bukkit.service.lobbyeffect;

import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemStopEffect extends GuiItem {

    private final HubEffectPlayer effectSession;

    public GuiItemStopEffect(IndividualGuiMenu individualGuiMenu, HubEffectPlayer effectSession) {
        super(individualGuiMenu, 6, 6, MaterialUtils.getMaterial("MILK_BUCKET"));
        this.effectSession = effectSession;
        // The label is translated once, in the session's language at the time of construction.
        setText(Message.getTranslation("skywars.hub.item.stop_effect", getSession().getLang()));
    }

    @Override
    public void click(InventoryClickEvent event) {
        if (effectSession.getActiveEffect() != null) {
            // Re-selecting the active effect stops it
            effectSession.setActiveEffect(effectSession.getActiveCollectiableEffect(), false);
        }
        // Hides even when no effect was running, so the button is gone after one click.
        this.hide();
    }

}
