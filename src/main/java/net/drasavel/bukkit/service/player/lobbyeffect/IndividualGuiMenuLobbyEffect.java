/*
 * Builds the top-level lobby effect menu: one pack button per category at the pack's own x and y,
 * a back button to the "collectiables" menu and a help button. A stop button is added only when
 * the player has an active selection.
 */
package net.drasavel.bukkit.service.player.lobbyeffect;

import java.util.Map;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.player.collectiables.GuiItemCollectiablePack;
import net.drasavel.core.api.Message;

class IndividualGuiMenuLobbyEffect extends IndividualGuiMenu {

    IndividualGuiMenuLobbyEffect(String key, Session session) {
        super(key, session, 6, Message.getTranslation("гуи_меню_выбирай_эффекты", session.getLang()));

        // Button positions come from each pack, not from the map's iteration order.
        for (Map.Entry<String, CollectiablePackEffects> entry : LobbyEffectService.getInstance().getCategories().entrySet()) {
            CollectiablePackEffects pack = entry.getValue();
            addItem(new GuiItemCollectiablePack(this, pack.getX(), pack.getY(), pack));
        }

        addItem(new GuiItemBack(this, "collectiables"));
        addItem(new GuiItemHelp(this, "подсказка_по_эффектам"));

        // The stop button is added in the callback, so when the player's state must first be
        // loaded it may appear after the constructor returns.
        HubEffectPlayer.get(getSession(), effectSession -> {
            if (effectSession.getActiveCollectiableEffect() != null) {
                addItem(new GuiItemStopEffect(this, effectSession));
            }
        });
    }
}
