/*
 * Bukkit event fired at the moment a case animation reveals its prize, before the reward is given.
 * It carries the session, the prize, a RewardOnCase, the case item and the altar location. The
 * prize and RewardOnCase are mutable, and OpeningCase reads back only the prize after dispatch, so
 * a listener's setPrize changes what is shown and awarded.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.utils.myevents.SessionEvent;

import org.bukkit.Location;
import org.bukkit.event.HandlerList;

public class SessionOpenCaseEvent extends SessionEvent {

    private final static HandlerList handlers = new HandlerList();
    private CasePrize                 prize;
    private RewardOnCase              rewardOnCase;

    private final CasePlayer casePlayer;
    private final CasePlayer.CaseItem caseItem;
    private final Location            altarLocation;

    public SessionOpenCaseEvent(
        Session session,
        CasePrize prize,
        RewardOnCase rewardOnCase,
        CasePlayer casePlayer,
        CasePlayer.CaseItem caseItem,
        Location altarLocation
    ) {
        super(session);
        this.prize = prize;
        this.rewardOnCase = rewardOnCase;
        this.casePlayer = casePlayer;
        this.caseItem = caseItem;
        this.altarLocation = altarLocation;
    }

    /**
     * Static HandlerList accessor that Bukkit requires on every event class.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public CasePrize getPrize() {
        // Each read prints the current prize to standard output.
        System.out.println("prize: " + prize);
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

    public CasePlayer.CaseItem getCaseItem() {
        return caseItem;
    }

    public Case getCase() {
        return caseItem.getCase();
    }

    public CasePlayer getCaseSession() {
        return casePlayer;
    }

    public Location getAltarLocation() {
        return altarLocation;
    }
}
