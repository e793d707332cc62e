/*
 * A menu slot for one case the player owns, opened at the altar location stored on the session.
 * The constructor builds the lore from the case's translated name and description, then adds
 * either a gold-price line or a click-to-open line. click lets the opening go ahead only when the
 * session has no "openingCase" metadata and the altar map marks that location free. tryOpenCase
 * then works off the main thread: it charges gold through the coin service's confirmation when the
 * case has a gold price. openCase closes the inventory and starts an OpeningCase.
 */
package net.drasavel.bukkit.service.cases.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.api.TakeCoinsResult;
import net.drasavel.bukkit.service.cases.CasePlayer;
import net.drasavel.bukkit.service.cases.CaseService;
import net.drasavel.bukkit.service.cases.OpeningCase;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemCase extends GuiItem {

    private final CasePlayer.CaseItem caseItem;

    public GuiItemCase(GuiMenu individualGuiMenu, int x, int y, CasePlayer.CaseItem caseItem) {
        // The case icon is cloned so that text and amount set on this slot do not change the stack
        // returned by getIcon.
        super(individualGuiMenu, x, y, caseItem.getCase().getIcon().clone());
        this.caseItem = caseItem;
        String text = Message.getTranslation("case.описание_кейса", getSession().getLang(),"{name}", caseItem.getCase().getName(getSession().getLang()),"{desc}", caseItem.getCase().getDesc(getSession().getLang()));
        // Only one closing line is appended: the gold price when the case has one, otherwise the
        // plain click prompt.
        if(caseItem.getCase().hasPriceGold()) {
            text += "\n\n" + Message.getTranslation("case.открыть_за_золото", getSession().getLang(), "{gold}", String.valueOf(caseItem.getCase().getPriceGold()));
        }
        else text += "\n\n" + Message.getTranslation("case.нажми_чтобы_открыть",getSession().getLang());
        this.setText(text);
    }

    @Override
    public void click(InventoryClickEvent event) {
        Session session = this.getSession();
        // While "openingCase" metadata is present the click is ignored and no message is sent.
        if (!session.hasMetadata("openingCase")) {
            Location loc = (Location) session.getMetadata("case-opening-location");
            // The altar map is keyed by the session's opening location; a true value lets the
            // opening proceed, and any other value sends a chat translation instead.
            if((Boolean) CaseService.getInstance().getAltarLocations().get(loc)) {
                tryOpenCase(session);
            }
            else session.sendTranslation("case.chat.алтарь_занят");
        }
    }

    protected void tryOpenCase(Session session){
        // The case player lookup and the coin confirmation run inside an asynchronous task, so
        // every later step here runs off the main thread too.
        AsyncScheduler.run(()-> {
            CasePlayer caseSession = CaseService.getInstance().getCasePlayer(session);
            if(caseItem.getCase().hasPriceGold())
                CaseService.getInstance().getCoinsService().takeCoinsWithConfirm(getSession(), "gold", caseItem.getCase().getPriceGold(), Message.getTranslation("case.покупка_кейса", getSession().getLang(), "{name}", caseItem.getCase().getName(getSession().getLang())), result -> {
                    // CANCELED reopens this menu for the session, PAID opens the case, and any
                    // other result does nothing; a case with no gold price skips payment and opens
                    // at once.
                    if(result.equals(TakeCoinsResult.CANCELED)) getGuiMenu().open(session);
                    else if(result.equals(TakeCoinsResult.PAID)) openCase(session, caseSession, caseItem);
                });
            else openCase(session, caseSession, caseItem);
        });
    }

    protected void openCase(Session session, CasePlayer caseSession, CasePlayer.CaseItem caseItem) {
        // openCase is reached from asynchronous tasks, so closing the inventory is handed to
        // Scheduler.run rather than done on the calling thread.
        Scheduler.run(() -> {
            this.getPlayer().closeInventory();
        });
        // The location is read from the session again here rather than passed down from click.
        Location loc = (Location) session.getMetadata("case-opening-location");
        new OpeningCase(session, caseSession, caseItem, loc, CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME));
    }

}
