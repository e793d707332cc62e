/*
 * On each timer run, takes the next sidebar key, splits its translation into lines for every
 * language and keeps them in current. It then writes them into the sidebar of each session without
 * the disable-news metadata. sendPlayer replaces the lines it drew the last time, which it tracks
 * in session metadata; AutoMessageService also calls it on join and on language change. cancel
 * removes those lines from all sessions.
 */
package net.drasavel.bukkit.service.automessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.sidebar.DisplayScore;
import net.drasavel.bukkit.service.sidebar.SideBar;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.scheduler.BukkitRunnable;

class MessageSideBarRunnable extends BukkitRunnable {
    private final AutoMessageService autoMessageService;
    private Iterator<String> iter;
    private HashMap<Lang, String[]> current;

    MessageSideBarRunnable(final AutoMessageService autoMessageService) {
        this.autoMessageService = autoMessageService;
        this.iter = autoMessageService.getMessagesSidebar().iterator();
    }

    @Override
    public void run() {
        String key = nextMessage();
        if (key == null) return;
        final HashMap<Lang, String[]> message = new HashMap<>();
        for (Lang lang : Lang.values()) {
            message.put(lang, Message.getTranslation(key, lang).split("\n"));
        }
        current = message;
        // send to players;
        final Iterable<? extends Session> collect = Session.getSessions()
                .stream().filter(session -> !session.hasMetadata(Constants.MetaData.DISABLE_NEWS))
                .collect(Collectors.toList());
        for (Session settings : collect) {
            sendPlayer(settings);
        }
    }

    void sendPlayer(final Session session) {
        if (current == null) return;
        SideBar sideBar = session.getSideBar();
        // The lines drawn last time are removed and the list is reused, so each session holds at
        // most one message's lines from this runnable.
        List<DisplayScore> scores = (List<DisplayScore>) session.getMetadata("last_automess_sidebar");
        if (scores != null) {
            for (DisplayScore score : scores) {
                sideBar.remove(score);
            }
            scores.clear();
        } else {
            scores = new LinkedList<>();
            session.setMetadata("last_automess_sidebar", scores);
        }
        // Scores start at 2000 and rise by one per line; for example, two lines get 2000 and 2001.
        int i = 2000;
        for (String line : current.get(session.getLang())) {
            scores.add(sideBar.set(line, i++));
        }
        // Sessions with this metadata still get the entries, but each one is hidden right after it
        // is set.
        if (session.hasMetadata("hide_automessage_siderbar")) {
            for (DisplayScore score : scores) {
                score.hide();
            }
        }
    }

    /**
     * Cycles the keys and restarts from the service's current list when the iterator runs out;
     * returns null only for an empty list.
     */
    private String nextMessage() {
        if (iter.hasNext()) {
            return iter.next();
        }
        iter = autoMessageService.getMessagesSidebar().iterator();
        return iter.hasNext() ? iter.next() : null;
    }

    @Override
    public synchronized void cancel() throws IllegalStateException {
        super.cancel();
        // Once the timer is stopped, each session's drawn lines are removed, and the emptied list
        // stays in metadata for sendPlayer to reuse.
        for (Session session : Session.getSessions()) {
            SideBar sideBar = session.getSideBar();
            List<DisplayScore> scores = (List<DisplayScore>) session.getMetadata("last_automess_sidebar");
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
