/*
 * Registers the party menu as a paged GUI under the "меню_пати" key once Spring has injected the
 * GUI service.
 */
package net.drasavel.bukkit.service.player.party;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PartyService {

    @Autowired private GuiService guiService;

    @PostConstruct
    public void onEnable() {

        // The constructor reference matches the (key, session) page factory that
        // IndividualGuiMenuParty provides.
        guiService.registerGuiPages("меню_пати", IndividualGuiMenuParty::new);
    }

}
