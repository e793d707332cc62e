/*
 * Builds the pages of the level menu for one session. Each page load fills three rows of nine
 * slots with reward items: first the levels whose rewards the player has not yet claimed, then
 * upcoming levels counted up from the player's current level. The items that need the experience
 * record (the reward grid, the help sign and the multiplier button) are added inside the
 * ExperienceService callback. The black separator panes and the fixed text item are added
 * directly. The constructor loads the current page right away whenever it is not -1.
 */
package net.drasavel.bukkit.service.player.experience.gui;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.player.experience.ExperienceService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.DyeColor;

public class IndividualGuiMenuLevel extends IndividualGuiMenuPages {

    private final ExperienceService experienceService = ExperienceService.getInstance();

    /**
     * Next upcoming level to show, where 0 means not yet set. The field lives on the menu
     * instance, so a later page load continues numbering where the previous load stopped instead
     * of restarting at the player's level.
     */
    private int lastAddedLevel = 0;

    public IndividualGuiMenuLevel(String key, Session session) {
        super(key, session, 6, "гуи_меню_уровня", 3);

        if (getCurrentPage(session) != -1) {
            onLoadPage(getPage(getCurrentPage(session), session), session);
        }
    }

    @Override
    public void onLoadPage(GuiPage page, Session session) {
        experienceService.getExperience(getSession(), experiencePlayer -> {
            List<Integer> notGetRewards = experiencePlayer.getNotGetRewards();
            // Each page has 27 slots, three rows of nine, so page 0 covers list indices 0 to 26
            // and page 1 covers 27 to 53.
            int start = page.getPage() * 27;
            int x = 1;
            int y = 1;

            for (int index = start; index < start + 27; index++) {
                if (index < notGetRewards.size()) {
                    // With 4 unclaimed levels, page 0 shows them in the first four slots and fills
                    // the other 23 with the upcoming levels L, L+1 and so on from the current
                    // level L, marked as not claimable.
                    page.addItem(new GuiItemReward(page, x, y, notGetRewards.get(index), true));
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
            page.addItem(new GuiItemText(page, 5, 6, MaterialUtils.getMaterial("SIGN"), "experience.help", "{level}",
                    String.valueOf(experiencePlayer.getLevel()), "{exp}",
                    String.valueOf(experiencePlayer.getNeedExperienceToNextLevel())));
            LocalDateTime expiresOnMultiplier = experiencePlayer.getExpiresOnMultiplier();
            Duration duration = null;
            if (expiresOnMultiplier != null)
                duration = Duration.between(LocalDateTime.now(), expiresOnMultiplier);
            page.addItem(new GuiItemOpenGui(page, 4, 5, MaterialUtils.getMaterial("EMERALD"),
                    Message.getTranslation("main.item.multiplier", getSession().getLang(), "{multiplier}", String.valueOf(experiencePlayer.getMultiplier()), "{time}", duration != null ? String.valueOf(duration.toHours()) : "∞"),
                    "guimenumultiplier"));
        });
        page.addItem(new GuiItemText(page, 6, 5, MaterialUtils.getMaterial("REDSTONE_BLOCK"), "veteran_level_menu"));
        for (int i = 1; i <= 9; i++) {
            // Row 4 is a full line of black panes that separates the reward rows from the
            // controls.
            page.addItem(new GuiItemText(page, i, 4, ItemStackUtils.createColoredPane(DyeColor.BLACK), "empty"));
        }
        page.addItem(new GuiItemText(page, 5, 5, ItemStackUtils.createColoredPane(DyeColor.BLACK), "empty"));
    }
}
