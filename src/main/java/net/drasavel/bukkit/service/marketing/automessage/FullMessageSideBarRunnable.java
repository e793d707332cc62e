/*
 * Shows each configured message as the whole sidebar, taking turns with the player's normal
 * sidebar. Runs alternate between a show phase, which adds the message lines and hides every other
 * score, and a hide phase, which removes those lines and restores what was hidden. Per-session
 * metadata records the added scores and the hidden ones, so later phases, language changes and
 * cancellation undo exactly that set.
 */
package net.drasavel.bukkit.service.marketing.automessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.sidebar.DisplayScore;
import net.drasavel.bukkit.service.player.sidebar.SideBar;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.util.Try;

import org.bukkit.scheduler.BukkitRunnable;

public class FullMessageSideBarRunnable extends BukkitRunnable {

    private final AutoMessageService autoMessageService;

    private Iterator<String> iter;

    /**
     * Message lines per language for the latest key; null until the first show phase, and
     * showPlayer does nothing while it is null.
     */
    private HashMap<Lang, String[]> current;

    /**
     * Flipped at the start of every run, so the first run is a show phase.
     */
    private boolean show = false;

    FullMessageSideBarRunnable(AutoMessageService autoMessageService) {
        this.autoMessageService = autoMessageService;
        this.iter = autoMessageService.getFullMessagesSidebar().iterator();
    }

    @Override
    public void run() {
        show = !show;
        if (show) {
            String key = nextMessage();
            // With an empty key list nothing is shown, yet show has already flipped, so the next
            // run is a hide phase.
            if (key == null) return;
            HashMap<Lang, String[]> message = new HashMap<>();
            for (Lang lang : Lang.values()) {
                message.put(lang, Message.getTranslation(key, lang).split("\n"));
            }
            current = message;
            for (Session session : Session.getSessions()) {
                // Sessions with this metadata are skipped here but still go through the hide
                // phase.
                if (!session.hasMetadata("hide_automessage_siderbar")) {
                    showPlayer(session);
                }
            }
        } else {
            // In the hide phase every session gets its own sidebar back.
            for (Session session : Session.getSessions()) {
                hidePlayer(session);
            }
        }

    }

    public void hidePlayer(Session session) {
        SideBar sideBar = session.getSideBar();

        List<DisplayScore> scores = session.getMetadata("full_last_automess_sidebar");
        if (scores != null) {
            for (DisplayScore score : scores) {
                sideBar.remove(score);
            }
            scores.clear();
        }


        // The hidden list exists only after showPlayer, so scores are shown again and the IP
        // restored only for sessions that were actually switched over.
        List<DisplayScore> hides = session.getMetadata("full_last_automess_sidebar_hides");
        if (hides != null) {
            session.removeMetadata("full_last_automess_sidebar_hides");
            for (DisplayScore hide : hides) {
                hide.show();
            }

            // показываем ip
            sideBar.showIP();
        }
    }

    public void showPlayer(Session session) {
        if (current == null) return;

        SideBar sideBar = session.getSideBar();

        List<DisplayScore> scores = session.getMetadata("full_last_automess_sidebar");
        if (scores != null) {
            for (DisplayScore score : scores) {
                sideBar.remove(score);
            }
            scores.clear();
        } else {
            scores = new ArrayList<>();
            session.setMetadata("full_last_automess_sidebar", scores);
        }

        // Lines get ascending scores from 2000, so a three-line message takes 2000, 2001 and 2002.
        int i = 2000;
        for (String line : current.get(session.getLang())) {
            scores.add(sideBar.set(line, i++));
        }

        // скрываем ip
        List<DisplayScore> hideScores = new ArrayList<>();
        // Every score that is not part of the message, including the player's own lines, is hidden
        // and remembered for hidePlayer.
        for (DisplayScore score : sideBar.getDisplayScores()) {
            if (!scores.contains(score)) {
                score.hide();
                hideScores.add(score);
            }
        }
        session.setMetadata("full_last_automess_sidebar_hides", hideScores);
        sideBar.hideIP();
    }

    void updatePlayer(Session session) {
        // Outside the show phase the normal sidebar is visible, so a language change needs no
        // redraw; Try.ignore keeps a failing hide from blocking the redraw.
        if (show) {
            Try.ignore(() -> {
                hidePlayer(session);
            });
            if (!session.hasMetadata("hide_automessage_siderbar")) {
                showPlayer(session);
            }
        }
    }

    private String nextMessage() {
        if (iter.hasNext()) {
            return iter.next();
        }
        // At the end of the list the iterator restarts over the service's current list, cycling
        // the keys; it returns null only when that list is empty.
        this.iter = autoMessageService.getFullMessagesSidebar().iterator();
        return iter.hasNext() ? iter.next() : null;
    }

    @Override
    public synchronized void cancel() throws IllegalStateException {
        // Removes the added lines from every session. Scores hidden by showPlayer are shown
        // again here.
        super.cancel();
        for (Session session : Session.getSessions()) {
            SideBar sideBar = session.getSideBar();

            List<DisplayScore> scores = session.getMetadata("full_last_automess_sidebar");
            if (scores != null) {
                for (DisplayScore score : scores) {
                    sideBar.remove(score);
                }
                scores.clear();
            }
            hidePlayer(session);
        }
    }

    public HashMap<Lang, String[]> getCurrent() {
        return current;
    }
}
