/*
 * Bukkit event fired at the reveal of a case opening, carrying the session, the drawn prize, the
 * prepared reward, the case player, the case item and the altar location. Listeners can swap the
 * prize with setPrize; OpeningCase reads getPrize back after calling the event and rewards that
 * value.
 */
package net.drasavel.bukkit.service.cases;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.cases.CasePlayer.CaseItem;
import net.drasavel.bukkit.service.myevents.SessionEvent;

import org.bukkit.Location;
import org.bukkit.event.HandlerList;

public class SessionOpenCaseEvent extends SessionEvent {

    /**
     * Bukkit finds listeners through the static getHandlerList, and getHandlers returns the same
     * list, so every instance shares it.
     */
    private static final HandlerList handlers = new HandlerList();
    private CasePrize prize;
    private RewardOnCase rewardOnCase;
    /**
     * Holds the CasePlayer whose case is being opened.
     */
    private final CasePlayer caseSession;
    private final CaseItem caseItem;
    private final Location altarLocation;

    public SessionOpenCaseEvent(Session session, CasePrize prize, RewardOnCase rewardOnCase,
                                CasePlayer caseSession, CaseItem caseItem, Location location) {
        super(session);
        this.prize = prize;
        this.rewardOnCase = rewardOnCase;
        this.caseSession = caseSession;
        this.caseItem = caseItem;
        this.altarLocation = location;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public CasePrize getPrize() {
        // Each call prints the prize to standard output, including OpeningCase's read after the
        // event.
        System.out.println("prize: "  + this.prize);
        return prize;
    }

    public RewardOnCase getRewardOnCase() {
        return rewardOnCase;
    }

    public void setPrize(CasePrize prize) {
        this.prize = prize;
    }

    public void setRewardOnCase(RewardOnCase rewardOnCase) {
        this.rewardOnCase = rewardOnCase;
    }

    public CaseItem getCaseItem() {
        return caseItem;
    }

    public Case getCase() {
        return this.caseItem.getCase();
    }

    public CasePlayer getCaseSession() {
        return caseSession;
    }

    public Location getAltarLocation() {
        return altarLocation;
    }
}
