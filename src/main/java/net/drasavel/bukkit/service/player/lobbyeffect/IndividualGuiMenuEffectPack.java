/*
 * Paged menu listing one pack's effects, 21 per page in a grid of 7 columns and 3 rows starting at
 * column 2, row 2. The constructor sets the page count, with at least one page for an empty pack,
 * and only the first page gets a back button to the "lobby_effect" menu.
 */
package net.drasavel.bukkit.service.player.lobbyeffect;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;

public class IndividualGuiMenuEffectPack extends IndividualGuiMenuPages {

    private final CollectiablePackEffects pack;

    IndividualGuiMenuEffectPack(String key, Session session, CollectiablePackEffects pack) {
        // Each page holds 21 effects. For example, 25 effects gives (25 + 20) / 21 = 2 pages.
        super(key, session, 6, "гуи_меню_лобби_эффекты", Math.max(1, (pack.getCollectiables().size() + 20) / 21));
        this.pack = pack;
    }

    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {
        if (guiPage.getPage() == 0) {
            guiPage.addItem(new GuiItemBack(guiPage, "lobby_effect"));
        }

        int page = guiPage.getPage();
        int x = 2;
        int y = 2;
        int size = pack.getCollectiables().size();
        int start = page * 21;
        // The slice ends at min(size, start + 21); with 25 effects, page 1 has start 21 and end
        // 25, so it shows 4 effects.
        for (CollectiableEffect collectiable : pack.getEffects().subList(start, Math.min(size, start + 21))) {
            guiPage.addItem(new GuiItemEffect(guiPage, x, y, collectiable));

            // x runs 2 to 8 and y runs 2 to 4; after the 21st item y reaches 5 and the loop stops,
            // matching the slice bound.
            if (++x > 8) {
                x = 2;
                if (++y > 4) {
                    break;
                }
            }
        }
    }
}
