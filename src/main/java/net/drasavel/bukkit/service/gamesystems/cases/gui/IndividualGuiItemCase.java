/*
 * Button for one owned case in the IndividualGui menu system, with the same flow as GuiItemCase.
 * The constructor clones the case icon and builds a tooltip from the name and description plus
 * either the gold price or a click prompt. A click is skipped while opening-case metadata is set,
 * and it needs the altar at opening-case-location to be marked true. A gold-priced case is paid
 * for through a confirmation, then the inventory is closed and an OpeningCase is created at that
 * altar.
 */
package net.drasavel.bukkit.service.gamesystems.cases.gui;

import net.drasavel.bukkit.api.coins.TakeCoinsResult;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.CasePlayer;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.cases.OpeningCase;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Location;

public class IndividualGuiItemCase extends IndividualGuiItem {

    private final CasePlayer.CaseItem caseItem;

    public IndividualGuiItemCase(IndividualGui individualGui, int x, int y, CasePlayer.CaseItem caseItem) {
        // The icon is cloned so that changes to this button's stack stay off the case's shared
        // icon.
        super(individualGui, x, y, caseItem.getCase().getIcon().clone());
        this.caseItem = caseItem;

        String text = Message.getTranslation("case.описание_кейса", this.getSession().getLang(),
                "{name}", caseItem.getCase().getName(this.getSession().getLang()),
                "{desc}", caseItem.getCase().getDesc(this.getSession().getLang()));

        if (caseItem.getCase().hasPriceGold())
            text += "\n\n" + Message.getTranslation("case.открыть_за_золото", this.getSession().getLang(),
                    "{gold}", String.valueOf(caseItem.getCase().getPriceGold()));
        else
            text += "\n\n" + Message.getTranslation("case.нажми_чтобы_открыть", this.getSession().getLang());

        setText(text);
    }


    @Override
    public void click(GuiClickEvent event) {
        Session session = getSession();
        // Clicks are ignored while the session is already opening a case, and the player gets no
        // message.
        if (!session.hasMetadata("opening-case")) {
            Location loc = (Location) session.getMetadata("opening-case-location");

            // The altar's Boolean in the service map decides the branch: true opens the case, and
            // false reports a busy altar.
            if (CaseService.getInstance().getAltarLocations().get(loc)) {
                tryOpenCase(session);
            } else {
                session.sendTranslation("case.chat.алтарь_занят");
            }
        }
    }

    protected void tryOpenCase(Session session) {
        // The case session is loaded in the background. Free cases go straight to openCase, and
        // gold-priced cases wait for the payment callback.
        AsyncScheduler.run(() -> {
            CasePlayer caseSession = CaseService.getInstance().getCasePlayer(session);

            if (caseItem.getCase().hasPriceGold()) {
                CaseService.getInstance().getCoinsService().takeCoinsWithConfirm(getSession(), "gold", caseItem.getCase().getPriceGold(), Message.getTranslation("case.покупка_кейса", getSession().getLang(), "{name}", caseItem.getCase().getName(getSession().getLang())), result -> {
                    // A cancelled payment reopens this individual menu and a paid one opens the
                    // case. Other results end the flow without feedback.
                    if (result.equals(TakeCoinsResult.CANCELED)) {
                        getIndividualGui().open();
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
        // The inventory is closed through the main-thread scheduler, since this method runs from
        // background code.
        Scheduler.run(() -> getSession().getPlayer().closeInventory());

        Location loc = (Location) session.getMetadata("opening-case-location");
        // The altar location is read from metadata again here, and the OpeningCase is built for
        // the current server without keeping a reference.
        new OpeningCase(session, caseSession, caseItem, loc, CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME));

    }
}
