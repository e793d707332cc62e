/*
 * Menu button that shows the player's best experience value and opens the level menu when clicked.
 * Both services are fetched once for the class as static singletons. The text is filled in
 * asynchronously by nested callbacks, first for the experience user and then for its best value,
 * which is substituted into {bester}.
 */
package net.drasavel.bukkit.service.marketing.delivery.gui;

import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.player.experience.ExperienceService;
import net.drasavel.bukkit.service.statistic.featurestatistic.Statistic;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemExperience extends GuiItemText {

    private final static GuiService guiService = DefaultGuiService.getInstance();
    private final static ExperienceService experienceService = ExperienceService.getInstance();

    public GuiItemExperience(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("EXP_BOTTLE"));

        experienceService.getExperience(getSession(), experienceUser ->
                experienceUser.getBester(best -> setText(Message.getTranslation("deliveryman.level.get_reward", getSession().getLang(), "{bester}", String.valueOf(best)))));
    }

    @Override
    public void click(InventoryClickEvent event) {
        // A feature statistic is recorded before the "guimenulevel" menu opens.
        Statistic.sendFeatureStatistic(getSession(), "deliveryman.level.reward");
        guiService.openGui(getSession(), "guimenulevel");
    }
}
