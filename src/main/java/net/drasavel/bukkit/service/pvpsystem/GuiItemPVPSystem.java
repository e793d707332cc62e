/*
 * A settings-menu toggle that shows and changes whether a player fights under the older combat
 * rules. The constructor reads the player's current flag through PVPSystemService and builds the
 * label and the two choices from it. updateStage writes the chosen value into session metadata,
 * marks it for saving, and has the service reapply the attack-speed attribute.
 */
package net.drasavel.bukkit.service.pvpsystem;

import java.util.Arrays;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemFlag;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class GuiItemPVPSystem extends GuiItemFlag<GuiItemFlag.Value> {

    private final PVPSystemService pVPSystemService = PVPSystemService.getInstance();

    public GuiItemPVPSystem(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("DIAMOND_SWORD"));
        Session session = getSession();
        // The values are set inside the callback, so if the flag still has to be loaded, the item
        // stays without values until that load answers.
        pVPSystemService.isOldSystem(session, enable -> {
            setValues(
                    Message.getTranslation("гуи_предмет_пвп_система", session.getLang()),
                    enable ? Value.ENABLE : Value.DISABLE,
                    Arrays.asList(Value.ENABLE, Value.DISABLE)
            );
        });
    }

    @Override
    public void updateStage() {
        Session session = getSession();
        pVPSystemService.isOldSystem(session, enable -> {
            if(getCurrent().equals(Value.ENABLE)) {
                session.setMetadata("old_pvp_system", true);
                // PVPSystemService checks this second key on quit and writes the flag to the
                // database only when it is present.
                session.setMetadata("old_pvp_system_update", true);
                pVPSystemService.update(session);
            } else if(getCurrent().equals(Value.DISABLE)) {
                session.setMetadata("old_pvp_system", false);
                session.setMetadata("old_pvp_system_update", true);
                pVPSystemService.update(session);
            }
        });
    }
}
