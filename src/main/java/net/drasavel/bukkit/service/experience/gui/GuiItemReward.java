/*
 * A minecart item for one level's reward in the level menu. The constructor picks its text by
 * whether the reward can be claimed and marks claimable ones with an enchant glow. Clicking a
 * claimable item asks the experience record to drop the level from the unclaimed list and give the
 * reward. It then switches to its claimed form with a sound and a star effect. Every click is
 * cancelled, so the item never leaves the menu.
 */
package net.drasavel.bukkit.service.experience.gui;

import net.drasavel.bukkit.service.effect.MyEffectType;
import net.drasavel.bukkit.service.experience.ExperienceService;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemReward extends GuiItem {

    private final ExperienceService experienceService = ExperienceService.getInstance();
    private final int level;
    /**
     * Not final: click clears it after a claim, so later clicks fall through to the cancel-only
     * branch.
     */
    private boolean isAvailable;

    public GuiItemReward(GuiMenu guiMenu, int x, int y, int level, boolean isAvailable) {
        this(guiMenu, x, y, level, isAvailable, null);
    }

    public GuiItemReward(GuiMenu guiMenu, int x, int y, int level, boolean isAvailable, Lang lang) {
        super(guiMenu, x, y, MaterialUtils.getMaterial("MINECART"), (short) 0, 1);
        // The shorter constructor passes null here, so the session's language is used.
        if(lang == null) {
            lang = getSession().getLang();
        }
        this.isAvailable = isAvailable;
        this.level = level;

        setText(Message.getTranslation("item.loading", lang));

        // getReward() yields a translation key, which is translated into the chosen language
        // before filling the {reward} slot.
        String reward = Message.getTranslation(experienceService.getLevel(level).getReward(), lang);
        if (isAvailable) {
            setItem(new ItemStack(MaterialUtils.getMaterial("STORAGE_MINECART")));
            setEnchantEffect(true);
            setText(Message.getTranslation("experience.получить_награду", lang, "{level}", String.valueOf(level), "{reward}", reward, "{symbol}", ChatColor.translateAlternateColorCodes('&', experienceService.getLevel(level).getSymbol())));
        } else {
            setItem(new ItemStack(MaterialUtils.getMaterial("STORAGE_MINECART")));
            setText(Message.getTranslation("experience.получить_награду_нельзя", lang, "{level}", String.valueOf(level), "{reward}", reward, "{symbol}", ChatColor.translateAlternateColorCodes('&', experienceService.getLevel(level).getSymbol())));
        }
    }

    @Override
    public void click(InventoryClickEvent event) {
        // Both the flag and the glow must be set; the constructor only switches the glow on for
        // available rewards.
        if (isAvailable && hasEffectEnchant()) {
            event.setCancelled(true);
            experienceService.getExperience(getSession(), experienceUser -> {
                experienceUser.removeNotGetReward(level);
                experienceUser.giveReward(level);
            });
            // The item is switched to claimed at once, without waiting for the getExperience
            // callback, so a quick second click on this item finds isAvailable false.
            isAvailable = false;
            setItem(new ItemStack(MaterialUtils.getMaterial("STORAGE_MINECART")));
            setEnchantEffect(false);
            setText(Message.getTranslation("experience.получена_награда", getSession().getLang(), "{level}", String.valueOf(level), "{reward}", Message.getTranslation(experienceService.getLevel(level).getReward(), getSession().getLang()), "{symbol}", ChatColor.translateAlternateColorCodes('&', experienceService.getLevel(level).getSymbol())));
            PlayerUtils.playSound(getPlayer(), Sound.ENTITY_PLAYER_LEVELUP, 0.5F, 1);
            MyEffectType.EXPLOSION_STARS.play(getPlayer().getLocation(), 5);
        } else {
            event.setCancelled(true);
        }
    }
}
