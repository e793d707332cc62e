/*
 * Lists the effects of one pack across pages of a six-row menu, with a back button to the
 * lobby-effect menu on the first page only. Each page takes its own slice of the pack's effect
 * list and lays it out left to right, then top to bottom.
 */
package net.drasavel.bukkit.service.lobbyeffect;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.bukkit.service.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuEffectPack extends IndividualGuiMenuPages {

    private final CollectiablePackEffects pack;

    IndividualGuiMenuEffectPack(String key, Session session, CollectiablePackEffects pack) {
        // Pages of 21 effects: 21 effects give 1 page, 22 give 2, and 0 gives 1.
        super(key, session, 6, Message.getTranslation("гуи_меню_лобби_эффекты", session.getLang()), Math.max(1, (pack.getCollectiables().size() + 20) / 21));
        this.pack = pack;
    }

    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {
        if (guiPage.getPage() == 0) {
            guiPage.addItem(new GuiItemBack(guiPage, "lobby_effect"));
        }
        int x = 2;
        int y = 2;
        int page = guiPage.getPage();
        int size = pack.getCollectiables().size();
        // 21 effects per page: 7 columns (x 2..8) by 3 rows (y 2..4)
        for (CollectiableEffect collectiable : pack.getEffects().subList(page * 21, Math.min(size, page * 21 + 21))) {
            guiPage.addItem(new GuiItemEffect(guiPage,x, y, collectiable));
            if (++x > 8) {
                x = 2;
                // Only reached after the 21st item, which the slice already limits, so it keeps
                // the layout within three rows.
                if (++y  > 4) break;
            }
        }
    }

}
