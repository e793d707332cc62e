/*
 * Each run picks the next sidebar announcement key, stores its lines for each language as current,
 * and writes them into the sidebar of every session without the disable-news metadata. The lines
 * added to a session are kept in its metadata, so the next message, a resend or cancellation
 * removes exactly those scores.
 */
package net.drasavel.bukkit.service.marketing.automessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.sidebar.DisplayScore;
import net.drasavel.bukkit.service.player.sidebar.SideBar;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.scheduler.BukkitRunnable;

class MessageSideBarRunnable extends BukkitRunnable {

    private final AutoMessageService autoMessageService;

    private Iterator<String> iter;

    /**
     * Null until the first run that finds a key, so a sendPlayer call before that, such as on
     * join, does nothing.
     */
    private HashMap<Lang, String[]> current;

    MessageSideBarRunnable(AutoMessageService autoMessageService) {
        this.autoMessageService = autoMessageService;
        this.iter = autoMessageService.getMessagesSidebar().iterator();
    }

    @Override
    public void run() {
        String key = nextMessage();
        if (key == null) return;
        HashMap<Lang, String[]> message = new HashMap<>();
        for (Lang lang : Lang.values()) {
            message.put(lang, Message.getTranslation(key, lang).split("\n"));
        }
        current = message;

        for (Session settings : Session.getSessions().stream()
                .filter(session -> !session.hasMetadata(Constants.MetaData.DISABLE_NEWS))
                .collect(Collectors.toList())) {
            sendPlayer(settings);
        }

    }

    /**
     * Also called by the service on join and on language change, where the disable-news filter in
     * run is not applied.
     */
    void sendPlayer(Session session) {
        if (current == null) return;

        SideBar sideBar = session.getSideBar();
        if (sideBar == null) return;

        // Removing the old scores before adding the new ones keeps two messages from stacking; the
        // list is cleared in place and reused.
        List<DisplayScore> scores = session.getMetadata("last_automess_sidebar");
        if (scores != null) {
            for (DisplayScore score : scores) {
                sideBar.remove(score);
            }
            scores.clear();
        } else {
            scores = new LinkedList<>();
            session.setMetadata("last_automess_sidebar", scores);
        }

        // Scores count up from 2000, one per line, so a two-line message uses 2000 and 2001.
        int i = 2000;
        for (String line : current.get(session.getLang())) {
            scores.add(sideBar.set(line, i++));
        }

        // Sessions with the hide metadata still get the lines, only hidden, so the same removal
        // path clears them later.
        if (session.hasMetadata("hide_automessage_siderbar")) {
            for (DisplayScore score : scores) {
                score.hide();
            }
        }
    }

    private String nextMessage() {
        if (iter.hasNext()) {
            return iter.next();
        }
        // Wraps to the start of the service's current list; it returns null only when that list is
        // empty.
        this.iter = autoMessageService.getMessagesSidebar().iterator();
        return iter.hasNext() ? iter.next() : null;
    }

    @Override
    public synchronized void cancel() throws IllegalStateException {
        super.cancel();
        for (Session session : Session.getSessions()) {
            SideBar sideBar = session.getSideBar();

            List<DisplayScore> scores = session.getMetadata("last_automess_sidebar");
            if (scores != null) {
                for (DisplayScore score : scores) {
                    sideBar.remove(score);
                }
                scores.clear();
            }
        }
    }

    public Map<Lang, String[]> getCurrent() {
        return current;
    }
}
