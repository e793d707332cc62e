/*
 * Shows one experience multiplier tier in the multiplier menu as a block whose look depends on the
 * player's current multiplier. The item starts as a quartz block with a loading text, and the
 * callback passed to getExperience then sets the final material and text. Every click is
 * cancelled, so the block cannot be taken.
 */
package net.drasavel.bukkit.service.experience.gui;

import net.drasavel.bukkit.service.experience.ExperienceService;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemMultiplier extends GuiItem {

    public GuiItemMultiplier(IndividualGuiMenu individualGuiMenu, int x, int y, float multiplier) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("QUARTZ_BLOCK"), (short) 0, 1);
        setText(Message.getTranslation("item.loading", getSession().getLang()));
        ExperienceService experienceService = ExperienceService.getInstance();
        experienceService.getExperience(getSession(), experienceUser -> {
            float userMultiplier = experienceUser.getMultiplier();
            // The tier is a percent bonus turned into a factor: 10 gives (100 + 10) / 100 = 1.1,
            // and 100 gives 2.0. A tier counts as active when its factor is at most the player's
            // multiplier, so a player at 1.35 sees 10, 20 and 30 as active.
            float itemMultiplier = (100F + multiplier) / 100F;
            if (multiplier != 100) {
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
        event.setCancelled(true);
    }
}
