/*
 * A clickable test item for a per-player GUI. It shows a beef icon titled by the translation key
 * reward_key. When clicked, it sends the clicking session the translation for the key test.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.individualtest;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.Gui;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;

import org.bukkit.Material;

public class IndividualGuiItemReward extends IndividualGuiItem {
    private static final Logger log = Logger.getLogger(IndividualGuiItemReward.class.getName());

    public IndividualGuiItemReward(Gui gui, int x, int y) {
        // A Gui that is not an IndividualGui makes this cast throw ClassCastException. Passing a
        // Material and then a String selects the title-key constructor, so the text is translated
        // rather than shown literally.
        super((IndividualGui) gui, x, y, Material.BEEF , "reward_key");
    }

    @Override
    public void click(GuiClickEvent event) {
        Session session = event.getSession();
        session.sendTranslation("test");
    }
}
