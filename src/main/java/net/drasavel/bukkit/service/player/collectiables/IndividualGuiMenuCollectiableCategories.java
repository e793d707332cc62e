/*
 * Lists every category from the collectible service as an item in a menu of size 6, under a
 * translated title.
 */
package net.drasavel.bukkit.service.player.collectiables;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Message;

class IndividualGuiMenuCollectiableCategories extends IndividualGuiMenuCollectiable
{
    IndividualGuiMenuCollectiableCategories(final String key, final Session session)
    {
        super(key, session, 6, Message.getTranslation("гуи_меню_улучшения",
                session.getLang()));

        int x = 2;
        int y = 2;

        for (final CollectiableCategory category : CollectiableService.getInstance().getCategories())
        {
            addItem(new GuiItemCollectiableCategory(this, x, y, category));

            // Items go in every second column, from 2 to 8, four per row. After the fourth item x
            // becomes 10, so the next row down is skipped: the fifth category lands at x=2, y=4.
            x += 2;

            if (x > 8)
            {
                y += 2;
                x = 2;
            }
        }
    }
}
