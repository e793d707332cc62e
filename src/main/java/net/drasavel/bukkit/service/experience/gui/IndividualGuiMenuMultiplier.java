/*
 * Builds the multiplier menu: tier items for 10 to 50 percent and 100 percent, a back button to
 * the level menu, and a help item filled from the player's experience record in the getExperience
 * callback.
 */
package net.drasavel.bukkit.service.experience.gui;

import java.time.Duration;
import java.time.LocalDateTime;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.experience.ExperienceService;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemHelp;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuMultiplier extends IndividualGuiMenu {

    public IndividualGuiMenuMultiplier(String key, Session session) {
        super(key, session, 4, Message.getTranslation("lang:гуи_меню_множителей_опыта", session.getLang()));
        for (int i = 1; i <= 5; i++) {
            // i from 1 to 5 places the 10, 20, 30, 40 and 50 tiers at x 2 to 6 on row 2; the 100
            // tier goes at x 8.
            addItem(new GuiItemMultiplier(this, 1 + i, 2, 10 * i));
        }
        addItem(new GuiItemMultiplier(this, 8, 2, 100F));
        addItem(new GuiItemBack(this, 4, 4, "guimenulevel"));
        ExperienceService experienceService = ExperienceService.getInstance();
        experienceService.getExperience(getSession(), experiencePlayer -> {

            final LocalDateTime expiresOnMultiplier = experiencePlayer.getExpiresOnMultiplier();
            Duration duration = null;
            if (expiresOnMultiplier != null) {
                duration = Duration.between(LocalDateTime.now(), expiresOnMultiplier);
            }

            // The factor is shown as a percent bonus, so 1.5 becomes 50.0; time is whole hours
            // with an "h." suffix, or ∞ when there is no expiry.
            addItem(new GuiItemHelp(this, new String[]{"experience.multiplier.help", "{multiplier}", String.valueOf(experiencePlayer.getMultiplier() * 100F - 100), "{time}", duration != null ? duration.toHours() + "h." : "∞"}));
        });
    }
}
