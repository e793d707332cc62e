/*
 * Menu button that records a feature statistic and opens the "guimenulevel" GUI when clicked. Its
 * text is filled in only after the experience service hands back the player's data. That data's
 * getBester callback then supplies the value substituted for {bester}.
 */
package net.drasavel.bukkit.service.delivery.gui;

import net.drasavel.bukkit.service.experience.ExperienceService;
import net.drasavel.bukkit.service.featurestatistic.Statistic;
import net.drasavel.bukkit.service.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemExperience extends GuiItemText {
    /**
     * Shared singletons looked up once, when the class loads.
     */
    private static final GuiService guiService = DefaultGuiService.getInstance();
    private static final ExperienceService experienceService = ExperienceService.getInstance();

    public GuiItemExperience(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("EXP_BOTTLE"));
        experienceService.getExperience(getSession(), experienceUser -> {
            experienceUser.getBester(best -> {
                setText(Message.getTranslation("deliveryman.level.get_reward", getSession().getLang(), "{bester}", String.valueOf(best)));
            });
        });
    }

    @Override
    public void click(InventoryClickEvent event) {
        Statistic.sendFeatureStatistic(getSession(), "deliveryman.level.reward");
        guiService.openGui(getSession(), "guimenulevel");
    }
}
