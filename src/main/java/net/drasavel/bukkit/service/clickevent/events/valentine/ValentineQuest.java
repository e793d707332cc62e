/*
 * Tracks, for one player's session, which other online player they should hand a gift to next,
 * along with the gift item in their hot bar and a sidebar line naming that player.
 * updateCurrentAim picks a random online player who is neither this player nor one they already
 * gifted, read from the ValentineSession stored under "clickevent_user". sendValentinka runs when
 * this player clicks someone. It acts only if the clicked player is the current aim and this
 * player has joined and holds the gift. Then it records the click, grants random content to both
 * players, plays effects and music, and picks the next aim.
 */
package net.drasavel.bukkit.service.clickevent.events.valentine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.clickevent.ClickEventService;
import net.drasavel.bukkit.service.effect.MyEffectType;
import net.drasavel.bukkit.service.hotitem.HotBar;
import net.drasavel.bukkit.service.hotitem.HotItem;
import net.drasavel.bukkit.service.hotitem.defaulthotitems.HotItemNone;
import net.drasavel.bukkit.service.midiplayer.midiparser.NoteTrack;
import net.drasavel.bukkit.service.midiplayer.track.PlayerTrack;
import net.drasavel.bukkit.service.sidebar.DisplaysValue;
import net.drasavel.bukkit.service.sidebar.SideBar;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

class ValentineQuest {

    private static final Logger log = Logger.getLogger(ValentineQuest.class.getName());

    private final Session session;
    /**
     * The player this session must gift next, or null when no other online player is left
     * ungifted.
     */
    private Session currentAim;
    /**
     * Created on the first sidebar update and reused afterwards, so later updates only change its
     * value.
     */
    private DisplaysValue displaysValue;
    private final ValentineEvent event;

    ValentineQuest(Session session) {
        this.session = session;
        // Captures the event running at construction time; the cast requires it to be a
        // ValentineEvent.
        this.event = (ValentineEvent) ClickEventService.getInstance().getCurrentEvent();
        // Picks the first aim straight away so the sidebar has a value from the start.
        updateCurrentAim();
    }

    void updateCurrentAim() {

        ValentineSession valentineSession = (ValentineSession) session.getMetadata("clickevent_user");
        boolean hasAim = false;

        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Shuffling makes each call pick a random eligible player instead of always the first in
        // server order.
        Collections.shuffle(players);

        loop:
        for (Player player : players) {
            Session curSession = Session.getSession(player);
            // Example: with A (this player), B (already gifted) and C online, only C can become
            // the aim.
            if (valentineSession.hasClickedSession(curSession) || session.equals(curSession)) continue;

            currentAim = curSession;
            hasAim = true;

            // Only players who joined the event get their hot-bar gift replaced; everyone else
            // just gets the aim and sidebar update.
            if (session.hasMetadata("clickevent_playing")) {
                try {
                    HotBar hotBar = session.getHotBar();
                    ItemStack oldPrizeHead = null;
                    HotItem item = session.getMetadata("clickevent_подарок", HotItem.class);
                    if (item != null) {
                        // The previous gift is hidden and its stack is handed to getPrizeHead when
                        // the new head is built.
                        item.hide();
                        oldPrizeHead = item.getItem();
                    }
                    ItemStack headPrize = ((ValentineEvent) ClickEventService.getInstance().getCurrentEvent()).getPrizeHead(oldPrizeHead);
                    if (getCurrentAim() != null) {
                        // The new item goes under the same metadata key, so sendValentinka and the
                        // next refresh find it.
                        session.setMetadata("clickevent_подарок", hotBar.addItem(new HotItemNone(
                                hotBar,
                                headPrize,
                                Message.getTranslation("newyear_подарок", session.getLang(),
                                        "{name}", getCurrentAim().getPlayer().getDisplayName()),
                                5)));
                    }
                } catch (Exception e) {
                    // A failure while building the gift item is printed, and the aim and sidebar
                    // update still go ahead.
                    e.printStackTrace();
                }
            }
            // Only the first eligible player after the shuffle is taken.
            break loop;
        }

        // With no eligible player the aim is cleared, and the sidebar then shows the no-players
        // message.
        if (!hasAim) currentAim = null;

        updateSideBar();

    }

    /**
     * Handles `session` clicking `clickedSession`. Nothing happens unless the clicked player is
     * the current aim. A player who has not joined gets join instructions. A player holding
     * something other than the gift is told to hold it. Otherwise the gift is delivered.
     */
    void sendValentinka(ValentineSession valentineSession, Session session, Session clickedSession) {
        if (getCurrentAim() != null && getCurrentAim().equals(clickedSession)) {
            HotItem giftItem = (HotItem) session.getMetadata("clickevent_подарок");
            if (!session.hasMetadata("clickevent_playing")) {
                session.sendTranslation("valentine.как_присоединиться");
            } else if (giftItem != null && !session.getPlayer().getInventory().getItemInMainHand().equals(giftItem.getItem())) {
                session.sendTranslation("valentine.надо_взять_в_руки_подарок");
            } else {
                // If no gift item is stored, a joined player clicking their aim gets no reward and
                // no message.
                if (giftItem != null) {
                    // Recording the click marks the ValentineSession for saving and keeps this
                    // player out of later aims.
                    valentineSession.addClickedSession(clickedSession);
                    giftItem.hide();
                    // The recipient's content key comes from getRandomReward and the clicker's
                    // from the helpers pool. A missing key is logged, and the other grant still
                    // goes ahead.
                    String prize = event.getRandomReward();
                    String prizeForHelper = (String) event.getPoolForHelpers().getRandomObject();
                    Content prizeContent = ClickEventService.getInstance().getContentService().getContent(prize);
                    if (prizeContent != null) {
                        prizeContent.give(clickedSession.getId());
                        log.info("Игроку " + clickedSession.getId() + " был выдан контент '" + prizeContent.getName(Lang.RU) + "' (key = " + prize + ").");
                    } else {
                        log.severe("Не удалось выдать '" + prize + "' игроку " + clickedSession.getId() + " т.к. такого контента нет.");
                    }
                    Content prizeForHelperContent = ClickEventService.getInstance().getContentService().getContent(prizeForHelper);
                    if (prizeForHelperContent != null) {
                        prizeForHelperContent.give(session.getId());
                        log.info("Игроку " + session.getId() + " был выдан контент '" + prizeForHelperContent.getName(Lang.RU) + "' (key = " + prizeForHelper + ").");
                    } else {
                        log.severe("Не удалось выдать '" + prizeForHelper + "' игроку " + session.getId() + " т.к. такого контента нет.");
                    }
                    session.sendTranslation("подарили_подарок", "%player%", clickedSession.getPlayer().getDisplayName());
                    MyEffectType.EXPLOSION_FIRE.play(clickedSession.getPlayer().getLocation(), 1);
                    session.getPlayer().getLocation().getWorld().playSound(
                            session.getPlayer().getLocation(), Sound.ENTITY_ITEM_PICKUP, 1F, 1F
                    );
                    PlayerTrack oldTrack1 = (PlayerTrack) session.getMetadata("track");
                    PlayerTrack oldTrack2 = (PlayerTrack) clickedSession.getMetadata("track");
                    // The melody starts only when neither player has an unfinished track. One
                    // PlayerTrack serves both players and is stored on both sessions, so a later
                    // check on either one sees it.
                    if ((oldTrack1 == null || oldTrack1.isFinished()) && (oldTrack2 == null || oldTrack2.isFinished())) {
                        NoteTrack track = ClickEventService.getInstance().getMidiPlayerService().getTrack("onQuestComplete.mid");
                        PlayerTrack playerTrack = new PlayerTrack(session.getPlayer(), track.getNotes());
                        playerTrack.addPlayer(clickedSession.getPlayer());
                        session.setMetadata("track", playerTrack);
                        clickedSession.setMetadata("track", playerTrack);
                        ClickEventService.getInstance().getMidiPlayerService().getMusicPlayer().playTrack(playerTrack);
                    }
                    clickedSession.sendTranslation("вам_подарок", "%player%", session.getPlayer().getDisplayName());
                    // Recipients who are not event members are also told how to join.
                    if (!event.isMember(clickedSession)) {
                        clickedSession.sendTranslation("как_присоединиться_новому");
                    }
                    // Moves on to a new aim, which also replaces the gift item and the sidebar
                    // value.
                    updateCurrentAim();
                }
            }
        }
    }

    Session getCurrentAim() {
        return currentAim;
    }

    /**
     * Shows the aim's display name, or a translated message when there is no aim.
     */
    private void updateSideBar() {
        SideBar sideBar = session.getSideBar();
        String value;
        if (currentAim == null) {
            value = Message.getTranslation("нет_игроков_без_подарков", session.getLang());
        } else {
            value = currentAim.getPlayer().getDisplayName();
        }

        if (displaysValue == null) {
            displaysValue = new DisplaysValue(sideBar, "поручение_деда", value, 200, true).setTranslte(true);
        } else {
            displaysValue.setValue(value);
        }
    }

}
