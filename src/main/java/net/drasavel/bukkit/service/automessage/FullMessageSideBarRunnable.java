/*
 * Alternates on each timer run between taking over every session's sidebar with one translated
 * message and restoring the sidebar. In the show phase it takes the next key, splits its
 * translation into lines for each language, stores them in current and draws them. Every other
 * sidebar entry, and the IP line, is hidden, and the hidden entries are recorded in session
 * metadata. The hide phase, language updates and cancel remove the drawn lines and show the
 * recorded entries again. The key list is reread from AutoMessageService each time the iterator
 * runs out.
 */
package net.drasavel.bukkit.service.automessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.sidebar.DisplayScore;
import net.drasavel.bukkit.service.sidebar.SideBar;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.util.Try;

import org.bukkit.scheduler.BukkitRunnable;

public class FullMessageSideBarRunnable extends BukkitRunnable {
    private final AutoMessageService autoMessageService;
    private Iterator<String> iter;
    private HashMap<Lang, String[]> current;
    /**
     * Flipped on every run, so with a 10-second delay a message stays up for 10 seconds and the
     * normal sidebar then returns for 10.
     */
    private boolean show = false;

    FullMessageSideBarRunnable(final AutoMessageService autoMessageService) {
        this.autoMessageService = autoMessageService;
        this.iter = autoMessageService.getFullMessagesSidebar().iterator();
    }

    @Override
    public void run() {
        show = !show;
        if (show) {
            String key = nextMessage();
            // An empty message list yields null here, but show has already been toggled, so the
            // next run is still a hide phase.
            if (key == null) return;
            final HashMap<Lang, String[]> message = new HashMap<>();
            for (Lang lang : Lang.values()) {
                message.put(lang, Message.getTranslation(key, lang).split("\n"));
            }
            current = message;
            // send to players;
            for (Session session : Session.getSessions()) {
                // Sessions carrying this metadata skip the show. They still get the hide, which
                // changes nothing when they hold no drawn or hidden entries.
                if (!session.hasMetadata("hide_automessage_siderbar")) {
                    showPlayer(session);
                }
            }
        } else {
            // The hide phase touches every session.
            List<Session> collect = Session.getSessions()
                    .stream()
                    .collect(Collectors.toList());
            for (Session session : collect) {
                hidePlayer(session);
            }
        }
    }

    public void hidePlayer(final Session session) {
        SideBar sideBar = session.getSideBar();
        // The list is cleared but left in metadata, so showPlayer reuses the same list object.
        List<DisplayScore> scores = (List<DisplayScore>) session.getMetadata("full_last_automess_sidebar");
        if (scores != null) {
            for (DisplayScore score : scores) {
                sideBar.remove(score);
            }
            scores.clear();
        }
        List<DisplayScore> hides = (List<DisplayScore>) session.getMetadata("full_last_automess_sidebar_hides");
        if (hides != null) {
            // The key is removed before restoring, so a second hide for the same session does not
            // show the entries or call showIP again.
            session.removeMetadata("full_last_automess_sidebar_hides");
            for (DisplayScore hide : hides) {
                hide.show();
            }
            sideBar.showIP();
        }
    }

    public void showPlayer(final Session session) {
        if (current == null) return;
        SideBar sideBar = session.getSideBar();
        List<DisplayScore> scores = (List<DisplayScore>) session.getMetadata("full_last_automess_sidebar");
        if (scores != null) {
            for (DisplayScore score : scores) {
                sideBar.remove(score);
            }
            scores.clear();
        } else {
            scores = new ArrayList<>();
            session.setMetadata("full_last_automess_sidebar", scores);
        }
        // Lines get consecutive scores from 2000 upward; for example, a three-line message takes
        // 2000, 2001 and 2002.
        int i = 2000;
        for (String line : current.get(session.getLang())) {
            scores.add(sideBar.set(line, i++));
        }
        List<DisplayScore> hideScores = new ArrayList<>();
        // Every sidebar entry not drawn just now is hidden and recorded, so hidePlayer can show
        // exactly those entries again.
        for (DisplayScore score : sideBar.getDisplayScores()) {
            if (!scores.contains(score)) {
                score.hide();
                hideScores.add(score);
            }
        }
        session.setMetadata("full_last_automess_sidebar_hides", hideScores);
        sideBar.hideIP();
    }

    void updatePlayer(final Session session) {
        // Redraws only during the show phase: the old lines are cleared and the stored current
        // lines are drawn in the session's new language.
        if (show) {
            Try.ignore(() -> hidePlayer(session));
            if (!session.hasMetadata("hide_automessage_siderbar")) {
                showPlayer(session);
            }
        }
    }

    /**
     * Returns the next key and restarts from the service's current list once the iterator is
     * exhausted; it returns null only when that list is empty.
     */
    private String nextMessage() {
        if (iter.hasNext()) {
            return iter.next();
        }
        iter = autoMessageService.getFullMessagesSidebar().iterator();
        return iter.hasNext() ? iter.next() : null;
    }

    @Override
    public synchronized void cancel() throws IllegalStateException {
        // Once the timer is stopped, every session's sidebar is restored.
        super.cancel();
        for (Session session : Session.getSessions()) {
            hidePlayer(session);
        }
    }

    public HashMap<Lang, String[]> getCurrent() {
        return current;
    }
}
