/*
 * Menu button at the fixed slot (6, 6) with a milk bucket icon that stops the player's running
 * lobby effect and then hides itself.
 */
package net.drasavel.bukkit.service.player.lobbyeffect;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemStopEffect extends GuiItem {

    private final HubEffectPlayer effectSession;

    public GuiItemStopEffect(IndividualGuiMenu individualGuiMenu, HubEffectPlayer effectSession) {
        super(individualGuiMenu, 6, 6, MaterialUtils.getMaterial("MILK_BUCKET"));
        this.effectSession = effectSession;
        setText(Message.getTranslation("skywars.hub.item.stop_effect", getSession().getLang()));
    }

    @Override
    public void click(InventoryClickEvent e) {
        if (effectSession.getActiveEffect() != null) {
            // Passing the entry that is already active makes setActiveEffect treat it as a repeat
            // choice and stop it.
            effectSession.setActiveEffect(effectSession.getActiveCollectiableEffect(), false);
        }
        // The button hides even when no effect was running.
        hide();
    }
}
