/*
 * Menu button for one owned case, used by GuiMenu-based menus. The constructor copies the case
 * icon and builds a tooltip from the case name and description, followed by either the gold price
 * or a click prompt. A click runs click, then tryOpenCase, then openCase. The click is ignored
 * while the session has opening-case metadata, and it needs the altar stored under
 * opening-case-location to be marked true. A gold-priced case is paid for through a confirmation
 * first. Finally the inventory is closed and an OpeningCase is created at that altar.
 */
package net.drasavel.bukkit.service.gamesystems.cases.gui;

import net.drasavel.bukkit.api.coins.TakeCoinsResult;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.CasePlayer;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.cases.OpeningCase;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemCase extends GuiItem {

    private final CasePlayer.CaseItem caseItem;

    public GuiItemCase(GuiMenu individualGuiMenu, int x, int y, CasePlayer.CaseItem caseItem) {
        // The icon is cloned, so the changes this item makes to its stack do not alter the case's
        // own icon.
        super(individualGuiMenu, x, y, caseItem.getCase().getIcon().clone());
        this.caseItem = caseItem;

        String text = Message.getTranslation("case.описание_кейса", this.getSession().getLang(),
                "{name}", caseItem.getCase().getName(this.getSession().getLang()),
                "{desc}", caseItem.getCase().getDesc(this.getSession().getLang()));

        // The tooltip's last paragraph depends on price: gold-priced cases show the amount, and
        // all others show a plain click prompt.
        if (caseItem.getCase().hasPriceGold())
            text += "\n\n" + Message.getTranslation("case.открыть_за_золото", this.getSession().getLang(),
                    "{gold}", String.valueOf(caseItem.getCase().getPriceGold()));
        else
            text += "\n\n" + Message.getTranslation("case.нажми_чтобы_открыть", this.getSession().getLang());

        setText(text);
    }


    @Override
    public void click(InventoryClickEvent event) {
        Session session = getSession();
        // While opening-case metadata is present, clicks do nothing and no message is sent.
        if (!session.hasMetadata("opening-case")) {
            Location loc = (Location) session.getMetadata("opening-case-location");

            // The altar map is keyed by the stored Location. A true value proceeds to opening, and
            // false sends the busy-altar chat message.
            if (CaseService.getInstance().getAltarLocations().get(loc)) {
                tryOpenCase(session);
            } else {
                session.sendTranslation("case.chat.алтарь_занят");
            }
        }
    }

    protected void tryOpenCase(Session session) {
        // Case data is fetched off the main thread, and for gold-priced cases the payment callback
        // decides the next step.
        AsyncScheduler.run(() -> {
            CasePlayer caseSession = CaseService.getInstance().getCasePlayer(session);

            if (caseItem.getCase().hasPriceGold()) {
                CaseService.getInstance().getCoinsService().takeCoinsWithConfirm(getSession(), "gold", caseItem.getCase().getPriceGold(), Message.getTranslation("case.покупка_кейса", getSession().getLang(), "{name}", caseItem.getCase().getName(getSession().getLang())), result -> {
                    // CANCELED reopens this menu for the player and PAID opens the case. Any other
                    // result ends here without a message.
                    if (result.equals(TakeCoinsResult.CANCELED)) {
                        getGuiMenu().open(session);
                    } else if (result.equals(TakeCoinsResult.PAID)) {
                        openCase(session, caseSession, caseItem);
                    }
                });
            } else {
                openCase(session, caseSession, caseItem);
            }
        });
    }

    protected void openCase(Session session, CasePlayer caseSession, CasePlayer.CaseItem caseItem) {
        // Closing the inventory goes through the main-thread scheduler because this method is
        // reached from background code.
        Scheduler.run(() -> getPlayer().closeInventory());

        Location loc = (Location) session.getMetadata("opening-case-location");
        // The new OpeningCase is not stored. Constructing it with the session, case data, altar
        // location and current server is the whole step.
        new OpeningCase(session, caseSession, caseItem, loc, CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME));
    }
}
