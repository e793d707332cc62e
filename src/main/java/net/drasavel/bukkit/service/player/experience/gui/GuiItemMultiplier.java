/*
 * Shows one experience multiplier tier in a GUI menu, first painted with a loading text and then
 * repainted once ExperienceService hands over the viewer's experience record. The tier value is a
 * percentage bonus that is turned into a factor. The tier counts as reached when that factor does
 * not exceed the player's current multiplier. The 100 tier uses its own material and translation
 * keys when reached, while all other tiers share one pair. Clicks do nothing beyond being
 * cancelled.
 */
package net.drasavel.bukkit.service.player.experience.gui;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.player.experience.ExperienceService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemMultiplier extends GuiItem {
    public GuiItemMultiplier(IndividualGuiMenu individualGuiMenu, int x, int y, float multiplier) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("QUARTZ_BLOCK"), (short) 0, 1);
        setText(Message.getTranslation("item.loading", this.getSession().getLang()));
        ExperienceService experienceService = ExperienceService.getInstance();

        experienceService.getExperience(getSession(), experienceUser -> {
            float userMultiplier = experienceUser.getMultiplier();
            // This is float arithmetic: a tier of 30 gives (100 + 30) / 100 = 1.3, and the 100
            // tier gives 2.0.
            float itemMultiplier = (100 + multiplier) / 100;
            if (multiplier != 100) {
                // A player multiplier of 1.5 reaches the 50 tier, since 1.5 <= 1.5, but does not
                // reach the 100 tier.
                if (itemMultiplier <= userMultiplier) {
                    setItem(new ItemStack(MaterialUtils.getMaterial("EMERALD_BLOCK")));
                    setText(Message.getTranslation("множитель.активирован", getSession().getLang(), "{multiplier}", String.valueOf((int) multiplier)));
                } else {
                    setItem(new ItemStack(MaterialUtils.getMaterial("QUARTZ_BLOCK")));
                    setText(Message.getTranslation("множитель.недоступен", getSession().getLang(), "{multiplier}", String.valueOf((int) multiplier)));
                }
            } else {
                if (itemMultiplier <= userMultiplier) {
                    setItem(new ItemStack(MaterialUtils.getMaterial("REDSTONE_BLOCK")));
                    setText(Message.getTranslation("exp.выходной_множ_активирован", getSession().getLang(), "{multiplier}", String.valueOf((int) multiplier)));
                } else {
                    setItem(new ItemStack(MaterialUtils.getMaterial("QUARTZ_BLOCK")));
                    setText(Message.getTranslation("exp.выходной_множ_недоступен", getSession().getLang(), "{multiplier}", String.valueOf((int) multiplier)));
                }
            }
        });
    }

    @Override
    public void click(InventoryClickEvent event) {
        // Cancelling keeps the item from being taken or moved out of the menu.
        event.setCancelled(true);
    }
}
