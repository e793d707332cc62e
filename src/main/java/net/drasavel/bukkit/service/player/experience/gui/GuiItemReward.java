/*
 * Shows the reward of one level as a GUI item and lets the player claim it once. The constructor
 * picks a claimable or unclaimable text built from the level's reward and symbol fields in
 * ExperienceService, and only the claimable state also gets an enchant glow. A click on a
 * claimable, glowing item asks ExperienceService for the player's record, then removes the level
 * from the unclaimed list and gives the reward inside the callback. It then switches the item to
 * its claimed look and plays a sound and a star effect at the player.
 */
package net.drasavel.bukkit.service.player.experience.gui;

import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.player.experience.ExperienceService;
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
     * Starts as the constructor argument and is cleared after a claim, so a second click on the
     * same item does nothing but cancel.
     */
    private boolean isAvailable;

    public GuiItemReward(GuiMenu guiMenu, int x, int y, int level, boolean isAvailable) {
        this(guiMenu, x, y, level, isAvailable, null);
    }

    public GuiItemReward(GuiMenu guiMenu, int x, int y, int level, boolean isAvailable, Lang lang) {
        super(guiMenu, x, y, MaterialUtils.getMaterial("MINECART"), (short) 0, 1);
        // The five-argument constructor passes a null lang, so the viewer's session language is
        // used.
        if (lang == null) {
            lang = getSession().getLang();
        }
        this.isAvailable = isAvailable;
        this.level = level;
        setText(Message.getTranslation("item.loading", lang));

        // The level's reward field is itself a translation key, resolved in the same language as
        // the item text.
        String reward = Message.getTranslation(experienceService.getLevel(level).getReward(), lang);

        if (isAvailable) {
            setItem(new ItemStack(MaterialUtils.getMaterial("STORAGE_MINECART")));
            setEnchantEffect(true);
            setText(Message.getTranslation("experience.получить_награду", lang, "{level}", String.valueOf(level), "{reward}", reward,
                    "{symbol}", ChatColor.translateAlternateColorCodes('&', experienceService.getLevel(level).getSymbol())));
        } else {
            setItem(new ItemStack(MaterialUtils.getMaterial("STORAGE_MINECART")));
            setText(Message.getTranslation("experience.получить_награду_нельзя", lang, "{level}", String.valueOf(level), "{reward}", reward,
                    "{symbol}", ChatColor.translateAlternateColorCodes('&', experienceService.getLevel(level).getSymbol())));
        }
    }

    @Override
    public void click(InventoryClickEvent event) {
        // Both flags are set together only in the claimable case, so if either one is off there is
        // no claim.
        if (isAvailable && this.hasEffectEnchant()) {
            event.setCancelled(true);
            experienceService.getExperience(getSession(), experienceUser -> {
                experienceUser.removeNotGetReward(level);
                experienceUser.giveReward(level);
            });
            // These steps sit outside the callback, so they run whether or not the callback has
            // run yet.
            isAvailable = false;
            setItem(new ItemStack(MaterialUtils.getMaterial("STORAGE_MINECART")));
            setEnchantEffect(false);
            setText(Message.getTranslation("experience.получена_награда", getSession().getLang(), "{level}", String.valueOf(level),
                    "{reward}", Message.getTranslation(experienceService.getLevel(level).getReward(), getSession().getLang()), "{symbol}",
                    ChatColor.translateAlternateColorCodes('&', experienceService.getLevel(level).getSymbol())));
            PlayerUtils.playSound(getPlayer(), Sound.ENTITY_PLAYER_LEVELUP, 0.5F, 1F);
            MyEffectType.EXPLOSION_STARS.play(getPlayer().getLocation(), 5);
        } else {
            // This branch cancels the click as well.
            event.setCancelled(true);
        }
    }
}
