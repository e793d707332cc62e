/*
 * Owns one player's sidebar objective and the ordered DisplayScore lines on it. set() asks
 * getPosByPriority for a score value that places the new line below every visible line of lower or
 * equal priority, shifting those up. recalculatePosByPriority closes the gap when a line is
 * hidden. DisplaysValue groups are tracked separately for removal and re-rendering. Two
 * DisplayScoreIP lines, a footer and a blank, sit at the bottom and survive clear().
 */
package net.drasavel.bukkit.service.player.sidebar;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.Message;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class SideBar {
    private final Session            session;
    private final Scoreboard         scoreboard;
    private final Objective          objective;
    /**
     * Counter for generateNoneText; each call takes the next number so blank lines get distinct
     * color-code-only texts instead of colliding on identical text.
     */
    private       int                none     = 1;
    private final List<DisplayScore> displayScores = new LinkedList<>();
    private final List<DisplaysValue> displaysValues = new LinkedList<>();
    private final List<DisplayScoreIP> IP = new LinkedList<>();
    private boolean autoPlayName = true;

    public SideBar(final Session session , final Scoreboard scoreboard) {
        this.session = session;
        this.scoreboard = scoreboard;
        this.objective = scoreboard.registerNewObjective("sidebar" , "dummy");
        this.objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        // Priorities 100001 and 100000 exceed ordinary ones, so the footer lands at the bottom
        // with the blank line just above it.
        IP.add(set(new DisplayScoreIP(this, Message.getTranslationOrDefault("sidebar.footer", session.getLang(), "§6play.blockworld.example"), 100001)));
        IP.add(set(new DisplayScoreIP(this, generateNoneText(), 100000)));
    }

    public boolean isAutoPlayName() {
        return autoPlayName;
    }

    public void setAutoPlayName(boolean autoPlayName) {
        this.autoPlayName = autoPlayName;
    }

    public void setName(String name) {
        // Longer names are cut to their first 32 characters before reaching the objective.
        if ( name.length() > 32 ) name = name.substring(0, 32);
        this.objective.setDisplayName(name);
    }

    /**
     * A higher score shows higher up, so a larger priority number ends up lower. min starts at the
     * visible line count, the next free top value. Each visible line with priority <= the given
     * one moves up one, and min tracks the smallest value among them, which the new line takes.
     * Example: footer (100001, value 0) and blank (100000, 1); a priority-5 line gets 2, the top.
     * A later priority-10 line bumps it to 3 and takes 2.
     */
    int getPosByPriority(final int priority) {
        int min = (int) this.displayScores.stream().filter(score -> ! score.isHide()).count();
        for ( DisplayScore score : this.displayScores ) {
            if ( score.isHide() || score.getPriority() > priority ) continue;
            int value = score.getValue();
            if ( min > value ) min = value;
            score.setValue(value + 1);
        }
        return min;
    }

    public <T extends DisplayScore> T set(final T score) {
        BukkitUtils.catchAsync("SideBar set score");
        // The position is computed before adding, so the new line is neither counted nor bumped by
        // itself.
        score.setValue(this.getPosByPriority(score.getPriority()));
        this.displayScores.add(score);
        return score;
    }

    public DisplayScore set(final String line , final int priority) {
        return this.set(new DisplayScore(this, line, priority));
    }

    public DisplaysValue setValue(final String first , final Object value , final int priority) {
        return this.setValue(first, value, priority, true, true);
    }

    public DisplaysValue setValue(final String first , final Object value , final int priority , final boolean br) {
        return this.setValue(first, value, priority, br, true);
    }

    public DisplaysValue setValue(final String first , final Object value , final int priority , final boolean newLine ,
                                  final boolean none) {
        BukkitUtils.catchAsync("SideBar set value");
        DisplaysValue display = new DisplaysValue(this, first, value, priority, newLine, none);
        displaysValues.add(display);
        return display;
    }

    /**
     * Only registers an already built group; its lines were added to this sidebar by the
     * DisplaysValue constructor.
     */
    public DisplaysValue setValue(DisplaysValue displaysValue) {
        BukkitUtils.catchAsync("SideBar set value");
        displaysValues.add(displaysValue);
        return displaysValue;
    }

    public void removeValue(final DisplaysValue displaysValue) {
        BukkitUtils.catchAsync("SideBar remove value");
        if ( this.displaysValues.remove(displaysValue) ) displaysValue.remove();
    }

    public DisplayScore setNone(final int priority) {
        return this.set(generateNoneText(), priority);
    }
    
    private String generateNoneText() {
        final StringBuilder none = new StringBuilder();
        // Writes the counter's decimal digits least significant first, each as a color code; 12
        // becomes §2§1.
        for ( int next = this.none ++; next != 0; next /= 10 )
            none.append("§").append(next % 10);
        return none.toString();
    }

    public void remove(final DisplayScore displayScore) {
        BukkitUtils.catchAsync("SideBar remove displayScore");
        this.displayScores.remove(displayScore);
        // A line that is already hidden is off the scoreboard and its gap was already closed, so
        // it only leaves the list.
        if ( displayScore.isHide() ) return;
        displayScore.hide();
    }

    void recalculatePosByPriority(final int priority) {
        for ( DisplayScore score : this.displayScores ) {
            // Strictly lower priority selects the visible lines above the hidden one, and each
            // moves down one.
            if ( score.isHide() || score.getPriority() >= priority ) continue;
            score.setValue(score.getValue() - 1);
        }
    }
    
    /**
     * hideAll leaves the IP lines visible because their hide() does nothing, and they are added
     * back after the lists are emptied.
     */
    public void clear(){
        hideAll();
        displaysValues.clear();
        displayScores.clear();
        displayScores.addAll(IP);
    }

    @Deprecated
    public Objective getObjective() {
        return this.objective;
    }
    
    public void hideIP() {
        IP.forEach(DisplayScoreIP::hideIP);
    }

    public void showIP() {
        IP.forEach(DisplayScoreIP::showIP);
    }

    public void hideAll() {
        for ( DisplayScore displayScore : this.displayScores )
            displayScore.hide();
    }

    public void showAll() {
        for ( DisplayScore displayScore : this.displayScores )
            displayScore.show();
    }

    public Session getSession() {
        return session;
    }

    @Deprecated
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public List<DisplayScore> getDisplayScores() {
        return displayScores;
    }

    public List<DisplaysValue> getDisplaysValues() {
        return displaysValues;
    }
    
}
