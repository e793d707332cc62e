/*
 * Builds each page of the level menu for one session. Inside the getExperience callback, the page
 * gets unclaimed-reward items first, then locked items for upcoming levels, a help sign and a
 * button to the multiplier menu. The veteran block and black separator panes are added outside the
 * callback. lastAddedLevel persists between page loads, so locked levels continue where the
 * previous page stopped.
 */
package net.drasavel.bukkit.service.experience.gui;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.experience.ExperienceService;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.bukkit.service.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.DyeColor;

public class IndividualGuiMenuLevel extends IndividualGuiMenuPages {

    private final ExperienceService experienceService = ExperienceService.getInstance();
    /**
     * Zero means not yet started; the first page that runs out of unclaimed rewards seeds it with
     * the player's level.
     */
    private int lastAddedLevel = 0;

    public IndividualGuiMenuLevel(String key, Session session) {
        super(key, session, 6, "гуи_меню_уровня", 3);

        // The current page is built at construction when the session has one; -1 means none and is
        // skipped.
        if (getCurrentPage(session) != -1)
            onLoadPage(getPage(getCurrentPage(session), session), session);
    }

    @Override
    public void onLoadPage(GuiPage page, Session session) {
        experienceService.getExperience(getSession(), experiencePlayer -> {
            List<Integer> notGetRewards = experiencePlayer.getNotGetRewards();

            // Each page has 27 reward slots, filled row by row with x from 1 to 9 across y from 1
            // to 3; page 1 starts at index 27.
            int start = page.getPage() * 27;

            int x = 1;
            int y = 1;
            // Example: page 0, three unclaimed rewards, level 12. Slots 0 to 2 become claimable
            // items, and slots 3 to 26 show locked levels 12 to 35. lastAddedLevel is left at 36
            // for the next page.
            for (int i = start; i < start + 27; i++) {
                if (i < notGetRewards.size()) {
                    page.addItem(new GuiItemReward(page, x, y, notGetRewards.get(i), true));
                } else {
                    if (lastAddedLevel == 0) {
                        lastAddedLevel = experiencePlayer.getLevel();
                    }
                    page.addItem(new GuiItemReward(page, x, y, lastAddedLevel, false));
                    lastAddedLevel++;
                }
                if (++x > 9) {
                    x = 1;
                    y++;
                }
            }
            page.addItem(new GuiItemText(page, 5, 6, MaterialUtils.getMaterial("SIGN"), "experience.help", "{level}", String.valueOf(experiencePlayer.getLevel()), "{exp}", String.valueOf(experiencePlayer.getNeedExperienceToNextLevel())));

            // multiplier item
            final LocalDateTime expiresOnMultiplier = experiencePlayer.getExpiresOnMultiplier();
            Duration duration = null;
            if (expiresOnMultiplier != null) {
                duration = Duration.between(LocalDateTime.now(), expiresOnMultiplier);
            }
            // The time is whole hours until the multiplier expires, truncated by toHours, so 90
            // minutes shows 1; with no expiry it shows ∞.
            page.addItem(new GuiItemOpenGui(page, 4, 5, MaterialUtils.getMaterial("EMERALD"), Message.getTranslation("main.item.multiplier", getSession().getLang(), "{multiplier}", String.valueOf(experiencePlayer.getMultiplier()), "{time}", duration != null ? String.valueOf(duration.toHours()) : "∞"), "guimenumultiplier"));
        });

        // veteran level block
        page.addItem(new GuiItemText(page, 6, 5, MaterialUtils.getMaterial("REDSTONE_BLOCK"), "veteran_level_menu"));

        // place stained panes
        for (int i = 1; i <= 9; i++) {
            page.addItem(new GuiItemText(page, i, 4, ItemStackUtils.createColoredPane(DyeColor.BLACK), "empty"));
        }
        page.addItem(new GuiItemText(page, 5, 5, ItemStackUtils.createColoredPane(DyeColor.BLACK), "empty"));
    }
}
