/*
 * Builds the multiplier menu: five tier items for 10 to 50 percent in row 2 at x 2 to 6, a 100
 * percent tier at x 8, and a back button to the level menu. The help item is added only inside the
 * ExperienceService callback, because its text needs the player's multiplier and the hours left
 * until it expires.
 */
package net.drasavel.bukkit.service.player.experience.gui;

import java.time.Duration;
import java.time.LocalDateTime;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.player.experience.ExperienceService;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuMultiplier extends IndividualGuiMenu {

    public IndividualGuiMenuMultiplier(String key, Session session) {
        super(key, session, 4, Message.getTranslation("lang:гуи_меню_множителей_опыта", session.getLang()));
        for (int i = 1; i <= 5; i++) {
            this.addItem(new GuiItemMultiplier(this, 1 + i, 2, 10 * i));
        }
        this.addItem(new GuiItemMultiplier(this, 8, 2, 100));
        this.addItem(new GuiItemBack(this, 4, 4, "guimenulevel"));
        ExperienceService experienceService = ExperienceService.getInstance();
        experienceService.getExperience(getSession(), experiencePlayer -> {
            LocalDateTime expiresOnMultiplier = experiencePlayer.getExpiresOnMultiplier();
            Duration duration = null;
            if (expiresOnMultiplier != null)
                duration = Duration.between(LocalDateTime.now(), expiresOnMultiplier);
            // The multiplier factor is shown as a percentage bonus, so 1.5 appears as 50.0; with
            // no expiry the time shows ∞.
            this.addItem(new GuiItemHelp(this, new String[]{"experience.multiplier.help", "{multiplier}", String.valueOf(experiencePlayer.getMultiplier() * 100 - 100),
                    "{time}", duration != null ? duration.toHours() + "h." : "∞"}));
        });
    }
}
