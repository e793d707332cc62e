/*
 * Paged six-row list of the session's friends, 45 per page. The constructor loads the friend ids
 * on an async task, sets the page count and fills the current page. onLoadPage does nothing until
 * that list is in, then adds one GuiItemFriend per id in the page's slice.
 */
package net.drasavel.bukkit.service.player.friend.gui;

import java.util.ArrayList;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.player.friend.FriendService;
import net.drasavel.core.api.AsyncScheduler;

public class IndividualGuiFriends extends IndividualGuiMenuPages {
    private static final Logger log = Logger.getLogger(IndividualGuiFriends.class.getName());

    private ArrayList<Integer> friends = null;
    
    public IndividualGuiFriends(String key, Session session) {
        super(key, session, 6, "friends.gui", 1);
        AsyncScheduler.run(() -> {
            friends = FriendService.getInstance().getFriends(session.getId());
            // The page count for n friends is max(n-1, 0)/45 + 1, so 0 or 45 friends give 1 page
            // and 46 give 2.
            setCountPage(Math.max(friends.size() - 1, 0) / 45 + 1);
            // A page loaded before the list arrived was left empty, so the current page is filled
            // now, unless getCurrentPage returns -1.
            if (getCurrentPage(session) != -1) {
                this.onLoadPage(this.getPage(this.getCurrentPage(session), session), session);
            }
        });
    }

    @Override
    public void onLoadPage(GuiPage page, Session session) {
        if (friends == null) {
            return;
        }
        // Page index p covers list positions p*45 up to p*45+44, clipped at the end of the list;
        // slot positions restart at 0 on each page.
        int start = page.getPage() * 45;
        int pos = 0;
        for (Integer friend : friends.subList(start, Math.min(friends.size(), start + 45))) {
            try {
                page.addItem(new GuiItemFriend(page, pos, friend));
            } catch (Exception e) {
                log.warning("Failed to add item!");
                e.printStackTrace();
            }
            pos++;
        }
    }
}
