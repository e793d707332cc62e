/*
 * Builds the main lobby-effect menu for one session: a pack button for each category at that
 * pack's own slot, a back button to the collectiables menu, and a help item. The stop button is
 * added from a callback, and only when the player's effect state has an active effect. It may
 * therefore arrive after the constructor returns, when that state must first be loaded.
 */
package net.drasavel.bukkit.service.lobbyeffect;

import java.util.Map;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.collectiables.GuiItemCollectiablePack;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemHelp;
import net.drasavel.core.api.Message;

class IndividualGuiMenuLobbyEffect extends IndividualGuiMenu {


    IndividualGuiMenuLobbyEffect(String key, Session session) {
        super(key, session, 6, Message.getTranslation("гуи_меню_выбирай_эффекты", session.getLang()));
        for (Map.Entry<String, CollectiablePackEffects> entry : LobbyEffectService.getInstance().getCategories().entrySet()) {
            CollectiablePackEffects pack = entry.getValue();
            addItem(new GuiItemCollectiablePack(this, pack.getX(), pack.getY(), pack));
        }
        addItem(new GuiItemBack(this, "collectiables"));
        addItem(new GuiItemHelp(this, "подсказка_по_эффектам"));
        HubEffectPlayer.get(getSession(), effectSession -> {
            if (effectSession.getActiveCollectiableEffect() != null) {
                addItem(new GuiItemStopEffect(this, effectSession));
            }
        });
    }
}
