/*
 * Once Spring has injected the GUI service, registers the party menu factory with it under its
 * menu key, so the menu can be opened for each session.
 */
package net.drasavel.bukkit.service.party;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.service.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PartyService {
    @Autowired
    private GuiService guiService;

    @PostConstruct
    public void onEnable() {
        guiService.registerGuiPages("меню_пати", IndividualGuiMenuParty::new);
    }


}
