/*
 * Holds one player's current gift target and handles handing gifts over. updateCurrentAim shuffles
 * the online players and picks the first one that this player has not already given a gift to and
 * that is not the player. For a playing session it swaps the gift item for a prize head with a
 * different skull owner, then updates the sidebar. sendValentinka acts only on a click on the
 * current target: the player must be playing and holding the gift. It then rewards both players,
 * plays effects and a shared tune, and picks a new target. Its state lives in session metadata
 * shared with NewYearHead and NewYearEvent.
 */
package net.drasavel.bukkit.service.events.clickevent.events.newyear;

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
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

class NewYearQuest {

    private final static Logger log = Logger.getLogger(NewYearQuest.class.getName());

    private final Session session;
    /**
     * Null when every other online player has already received a gift from this player.
     */
    private Session currentAim;
    private DisplaysValue displaysValue;
    /**
     * Captured once at construction; the reward pools are read from this event.
     */
    private final NewYearEvent event;

    NewYearQuest(Session session)
    {
        this.session = session;
        this.event = (NewYearEvent) ClickEventService.getInstance().getCurrentEvent();
        updateCurrentAim();
    }

    void updateCurrentAim() {
        // Read without a null check, so "clickevent_user" has to be set before a quest is created
        // or refreshed.
        NewYearSession newYearSession = (NewYearSession) this.session.getMetadata("clickevent_user");
        boolean hasAim = false;

        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Shuffling makes the first eligible player a random choice each time.
        Collections.shuffle(players);

        for (Player player : players)
        {
            Session curSession = Session.getSession(player);

            if (!newYearSession.hasClickedSession(curSession) && !this.session.equals(curSession))
            {
                this.currentAim = curSession;
                hasAim = true;
                if (this.session.hasMetadata("clickevent_playing"))
                {
                    try
                    {
                        HotBar hotBar = this.session.getHotBar();
                        ItemStack oldPrizeHead = null;
                        // The old gift is hidden and its item is passed on, so the new gift shows
                        // a different skull owner where possible.
                        HotItem item = this.session.getMetadata("clickevent_подарок", HotItem.class);
                        if (item != null)
                        {
                            item.hide();
                            oldPrizeHead = item.getItem();
                        }
                        ItemStack headPrize = ((NewYearEvent) ClickEventService.getInstance().getCurrentEvent()).getPrizeHead(oldPrizeHead);
                        if(getCurrentAim()!=null && headPrize!=null)
                            this.session.setMetadata("clickevent_подарок", hotBar.addItem(new HotItemNone(
                            hotBar, headPrize, Message.getTranslation("newyear_подарок",
                            this.session.getLang(), "{name}", getCurrentAim().getPlayer().getDisplayName()), 7)));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }

        // With no eligible player the target is cleared, and the sidebar shows the no-players
        // message instead.
        if (!hasAim)
            this.currentAim = null;
        updateSideBar();
    }

    void sendValentinka(NewYearSession newYearSession, Session session, Session clickedSession) {


        // Clicks on anyone other than the current target are ignored without a message.
        if(getCurrentAim() !=null && getCurrentAim().equals(clickedSession)) {
            HotItem giftItem = (HotItem) session.getMetadata("clickevent_подарок");

            // A player who has not picked a head yet is told how to join instead.
            if (!session.hasMetadata("clickevent_playing")) {
                session.sendTranslation("newyear.как_присоединиться");
            }

            else if(giftItem == null || session.getPlayer().getInventory().getItemInMainHand().equals(giftItem.getItem()))
            {
                // The click is recorded and the gift hidden before rewards are looked up. A
                // missing content entry returns early, after these steps, without the helper
                // reward, but a new target is still chosen.
                if(giftItem != null) {
                    newYearSession.addClickedSession(clickedSession);
                    giftItem.hide();

                    // Both rewards are drawn before either content is looked up.
                    String prize = event.getRandomReward();
                    String prizeForHelper = (String) event.getPoolForHelpers().getRandomObject();

                    Content content = ClickEventService.getInstance().getContentService().getContent(prize);

                    if (content == null) {
                        log.severe("Не найден контент " + prize);
                        updateCurrentAim();
                        return;
                    }

                    // The recipient gets the main reward, by session id.
                    content.give(clickedSession.getId());


                    Content contentForHelper = ClickEventService.getInstance().getContentService().getContent(prizeForHelper);

                    if (contentForHelper == null) {
                        log.severe("Не найден контент " + prizeForHelper);
                        updateCurrentAim();
                        return;
                    }

                    // The helper reward goes to the player who handed over the gift.
                    contentForHelper.give(session.getId());

                    session.sendTranslation("подарили_подарок", "%player%", clickedSession.getPlayer().getDisplayName());
                    MyEffectType.EXPLOSION_FIRE.play(clickedSession.getPlayer().getLocation(), 1);
                    session.getPlayer().getLocation().getWorld().playSound(session.getPlayer().getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.0f);

                    PlayerTrack oldTrack1 = (PlayerTrack) session.getMetadata("track");

                    PlayerTrack oldTrack2 = (PlayerTrack) clickedSession.getMetadata("track");

                    // The tune plays only when neither player has an unfinished track. Both
                    // sessions then share the same PlayerTrack, so later gifts between either of
                    // them play no tune until it ends.
                    if ((oldTrack1 == null || oldTrack1.isFinished()) && (oldTrack2 == null || oldTrack2.isFinished())) {
                        NoteTrack track = ClickEventService.getInstance().getMidiPlayerService().getTrack("onQuestComplete.mid");
                        PlayerTrack playerTrack = new PlayerTrack(session.getPlayer(), track.getNotes());
                        playerTrack.addPlayer(clickedSession.getPlayer());
                        session.setMetadata("track", playerTrack);
                        clickedSession.setMetadata("track", playerTrack);

                        ClickEventService.getInstance().getMidiPlayerService().getMusicPlayer().playTrack(playerTrack);

                    }
                clickedSession.sendTranslation("вам_подарок", "%player%", session.getPlayer().getDisplayName());
                    // A recipient who has not yet handed over a gift is also shown how to join.
                    if(!event.isMember(clickedSession)) {
                        clickedSession.sendTranslation("как_присоединиться_новому");
                    }

                    // A successful gift moves the giver to a new target, whom updateCurrentAim
                    // picks from the players not yet recorded as gifted.
                    updateCurrentAim();

                }
            }
            else {
                // Reached when the player is playing but is not holding the gift item in the main
                // hand.
                session.sendTranslation("newyear.надо_взять_в_руки_подарок");
            }
        }
    }

    Session getCurrentAim()
    {
        return currentAim;
    }


    private void updateSideBar() {

        SideBar sideBar = this.session.getSideBar();
        String value;
        if (this.currentAim == null)
            value = Message.getTranslation("нет_игроков_без_подарков", this.session.getLang());
        else value = currentAim.getPlayer().getDisplayName();
        // The sidebar entry is created once and later only has its value updated, so it never
        // appears twice.
        if (this.displaysValue == null)
            this.displaysValue = new DisplaysValue(sideBar, "поручение_деда", value,
                    200, true).setTranslte(true);
        else
            this.displaysValue.setValue(value);

    }
}
