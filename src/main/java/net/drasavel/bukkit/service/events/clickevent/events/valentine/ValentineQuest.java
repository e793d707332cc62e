/*
 * Tracks, for one player session, the next online player that session should hand a gift to, and
 * carries out the handoff. updateCurrentAim shuffles the online players and takes the first one
 * that is neither the session itself nor already recorded in its ValentineSession. For players who
 * have joined, it also swaps in a fresh gift head in the hot bar, and it always refreshes the
 * sidebar line. sendValentinka checks a click against that aim, rewards both players, records the
 * recipient, then calls updateCurrentAim to move on. The ValentineSession must already be stored
 * under the "clickevent_user" metadata before construction, because the constructor calls
 * updateCurrentAim immediately.
 */
package net.drasavel.bukkit.service.events.clickevent.events.valentine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.ClickEventService;
import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.player.hotitem.defaulthotitems.HotItemNone;
import net.drasavel.bukkit.service.player.sidebar.DisplaysValue;
import net.drasavel.bukkit.service.player.sidebar.SideBar;
import net.drasavel.bukkit.service.utils.midiplayer.midiparser.NoteTrack;
import net.drasavel.bukkit.service.utils.midiplayer.track.PlayerTrack;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

class ValentineQuest {
    private final static Logger log = Logger.getLogger(ValentineQuest.class.getName());
    private final Session session;
    /**
     * Null when no eligible online player exists; the sidebar then shows the no-players message
     * instead of a name.
     */
    private Session currentAim;
    /**
     * Created on the first sidebar update and reused afterwards, so later updates change its value
     * instead of adding new sidebar entries.
     */
    private DisplaysValue displaysValue;
    private final ValentineEvent event;

    ValentineQuest(Session session) {
        this.session = session;
        // The active click event must be a ValentineEvent, otherwise this cast throws
        // ClassCastException and the quest is never built.
        this.event = (ValentineEvent) ClickEventService.getInstance().getCurrentEvent();
        updateCurrentAim();
    }


    void updateCurrentAim() {
        ValentineSession valentineSession = (ValentineSession) session.getMetadata("clickevent_user");
        boolean hasAim = false;
        // Copying and shuffling the online players gives a random pick among the eligible ones,
        // since the loop keeps only the first player that passes the filter.
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        Collections.shuffle(players);
        for (Player player : players) {
            Session curSession = Session.getSession(player);
            // Skips players this session has already gifted and the session itself, so a player is
            // never their own target.
            if (valentineSession.hasClickedSession(curSession) || session.equals(curSession))
                continue;
            currentAim = curSession;
            hasAim = true;
            // Only sessions with the "clickevent_playing" metadata receive the gift item; others
            // still get an aim and a sidebar entry.
            if (session.hasMetadata("clickevent_playing")) {
                //Подарок
                try {
                    HotBar hotBar = session.getHotBar();
                    ItemStack oldPrizeHead = null;
                    // The previous gift item is hidden first, and its ItemStack is passed to
                    // getPrizeHead so the new head can be chosen with the old one known.
                    HotItem item = session.getMetadata("clickevent_подарок", HotItem.class);
                    if (item != null) {
                        item.hide();
                        oldPrizeHead = item.getItem();
                    }
                    ItemStack headPrize = ((ValentineEvent) ClickEventService.getInstance().getCurrentEvent()).getPrizeHead(oldPrizeHead);
                    // If getPrizeHead returns null, no new item is added and the metadata keeps
                    // referring to the previous, hidden item.
                    if (getCurrentAim() != null && headPrize != null) {
                        session.setMetadata("clickevent_подарок",
                                hotBar.addItem(new HotItemNone(hotBar, headPrize, Message.getTranslation("newyear_подарок",
                                        session.getLang(), "{name}", getCurrentAim().getPlayer().getDisplayName()), 5)));
                    }
                } catch (Exception e) {
                    // A failure while building the gift is only printed; the aim chosen above
                    // stays set and the sidebar is still updated.
                    e.printStackTrace();
                }
            }
            // Stops after the first eligible player, so at most one gift item is created per call.
            break;
        }
        if (!hasAim) {
            currentAim = null;

        }

        updateSideBar();
    }

    /**
     * The session parameter is the clicking player and shadows the field. Nothing happens unless
     * clickedSession is the current aim. The checks run in order: not joined gives a join hint,
     * holding something other than the gift gives a hold-the-gift hint, otherwise the gift is
     * delivered. If the player has joined but holds no gift item, nothing is sent at all.
     */
    void sendValentinka(ValentineSession valentineSession, Session session, Session clickedSession) {
        if (getCurrentAim() != null && getCurrentAim().equals(clickedSession)) {
            HotItem giftItem = (HotItem) session.getMetadata("clickevent_подарок");
            if (!session.hasMetadata("clickevent_playing")) {
                session.sendTranslation("valentine.как_присоединиться");
            } else if (giftItem != null && !session.getPlayer().getInventory().getItemInMainHand().equals(giftItem.getItem())) {
                session.sendTranslation("valentine.надо_взять_в_руки_подарок");
            } else if (giftItem != null) {
                // Recording the recipient before updateCurrentAim runs at the end makes the next
                // pick skip this player.
                valentineSession.addClickedSession(clickedSession);
                giftItem.hide();
                // The recipient gets a random event reward and the giver gets one from the helpers
                // pool. An unknown content key is only logged as severe, and the other reward is
                // still given.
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
                session.getPlayer().getLocation().getWorld().playSound(session.getPlayer().getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1);
                //Общий трек обоим игрокам, если ни у кого из них сейчас ничего не играет
                PlayerTrack oldTrack1 = (PlayerTrack) session.getMetadata("track");
                PlayerTrack oldTrack2 = (PlayerTrack) clickedSession.getMetadata("track");
                // The shared melody starts only if neither player has an unfinished track. For
                // example, if the giver's earlier track is still playing, neither player gets the
                // new one.
                if ((oldTrack1 == null || oldTrack1.isFinished()) && (oldTrack2 == null || oldTrack2.isFinished())) {
                    NoteTrack track = ClickEventService.getInstance().getMidiPlayerService().getTrack("onQuestComplete.mid");
                    PlayerTrack playerTrack = new PlayerTrack(session.getPlayer(), track.getNotes());
                    playerTrack.addPlayer(clickedSession.getPlayer());
                    // Both sessions store the same PlayerTrack, so the check above treats both of
                    // them as busy until it finishes.
                    session.setMetadata("track", playerTrack);
                    clickedSession.setMetadata("track", playerTrack);
                    ClickEventService.getInstance().getMidiPlayerService().getMusicPlayer().playTrack(playerTrack);
                }
                clickedSession.sendTranslation("вам_подарок", "%player%", session.getPlayer().getDisplayName());
                if (!event.isMember(clickedSession)) {
                    clickedSession.sendTranslation("как_присоединиться_новому");
                }
                // Moves straight on to a new target, which also replaces the hidden gift with a
                // new one.
                updateCurrentAim();
            }

        }
    }

    Session getCurrentAim() {
        return currentAim;
    }

    private void updateSideBar() {
        SideBar sideBar = session.getSideBar();
        String value;
        if (currentAim == null) {
            value = Message.getTranslation("нет_игроков_без_подарков", session.getLang());
        } else {
            value = currentAim.getPlayer().getDisplayName();
        }
        if (this.displaysValue == null) {
            // Only the first call creates the sidebar entry; every later call just changes its
            // displayed value.
            displaysValue = new DisplaysValue(sideBar, "поручение_деда", value, 200, true).setTranslte(true);
        } else {
            displaysValue.setValue(value);
        }
    }


}
