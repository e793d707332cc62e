/*
 * Settings-menu toggle, shown as a diamond sword, that switches a player between the old and new
 * combat rules of PVPSystemService. The constructor seeds the shown value from the player's
 * current flag, which may arrive through an asynchronous load. updateStage writes the chosen value
 * into session metadata and reapplies the attack speed.
 */
package net.drasavel.bukkit.service.player.pvpsystem;

import java.util.Arrays;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemFlag;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class GuiItemPVPSystem extends GuiItemFlag<GuiItemFlag.Value> {
    /**
     * Taken from the static singleton, so a PVPSystemService must already have been constructed,
     * or this field is null.
     */
    private final PVPSystemService pVPSystemService = PVPSystemService.getInstance();

    public GuiItemPVPSystem(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("DIAMOND_SWORD"));

        Session session = getSession();

        pVPSystemService.isOldSystem(session, enable -> setValues(Message.getTranslation("гуи_предмет_пвп_система", session.getLang()), enable ? Value.ENABLE : Value.DISABLE, Arrays.asList(Value.ENABLE, Value.DISABLE)));
    }

    @Override
    public void updateStage() {
        Session session = getSession();

        pVPSystemService.isOldSystem(session, enable -> {
            if(getCurrent().equals(Value.ENABLE)) {
                session.setMetadata("old_pvp_system", true);
                // Marking the session this way is what makes the quit handler in PVPSystemService
                // save the choice to the database.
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
