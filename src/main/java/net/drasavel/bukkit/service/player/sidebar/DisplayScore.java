/*
 * Holds one sidebar line: the template as set, the text currently on the objective, its score
 * value (vertical position) and its priority (ordering key). setLine renders the template and
 * swaps the old scoreboard entry for the new one. Rendering covers optional translation for the
 * session's language, placeholder pairs, a 40-character cap and de-duplication against sibling
 * lines. hide and show remove or restore the entry and ask the owning SideBar to shift the other
 * lines so the stack stays contiguous.
 */
package net.drasavel.bukkit.service.player.sidebar;

import net.drasavel.bukkit.util.ColorUtils;
import net.drasavel.bukkit.util.ScoreboardUtils;
import net.drasavel.core.api.Message;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.entity.Player;

public class DisplayScore {
    private final SideBar     sideBar;
    private       int         priority;
    private       boolean     hide;
    private       String      lineSet     = "";
    private       String      lineDisplay = "";
    private       String[]    replaced;
    private       int         value       = 0;
    private boolean translate;

    public DisplayScore(final SideBar sideBar , final String line , final int priority) {
        this.sideBar = sideBar;
        // Value equals priority only until SideBar.set assigns the real position from
        // getPosByPriority.
        this.value = this.priority = priority;
        this.setLine(line);
    }

    public DisplayScore(final SideBar sideBar , final String line , final int priority , final String[] replaced) {
        this.sideBar = sideBar;
        this.replaced = replaced;
        this.value = this.priority = priority;
        this.setLine(line, replaced);
    }

    /**
     * replaced holds search/replacement pairs: element 0 becomes element 1, 2 becomes 3, and so
     * on; a trailing unpaired element is ignored. The old entry is reset before the new one is
     * written, otherwise both texts would remain as separate lines. While hidden only the fields
     * change, and show() later writes lineDisplay.
     */
    public void setLine(String newLine , final String... replaced) {
        this.replaced = replaced;
        this.lineSet = newLine;
        if (translate) {
            newLine = Message.getTranslation(newLine, this.getSideBar().getSession().getLang());
        }
        for ( int i = 0; i < replaced.length - 1; i += 2 )
            newLine = StringUtils.replace(newLine, replaced[i], replaced[i + 1]);
        if (newLine.length() > 40) newLine = newLine.substring(0, 40);
        newLine = fixUnicalText(newLine);
        if ( ! this.hide ) {
            final Player player = this.sideBar.getSession().getPlayer();
            ScoreboardUtils.resetScore(player, this.sideBar.getObjective().getName(), this.lineDisplay);
            ScoreboardUtils.updateScore(player, this.sideBar.getObjective().getName(), newLine, this.value);
        }
        this.lineDisplay = newLine;
    }
    
    // appends a color code suffix when another score already uses the same line
    private String fixUnicalText(String text){
        int count = 0;
        l1:
        for (String edit = text;;) {
            for ( DisplayScore displayScore : this.sideBar.getDisplayScores() ) {
                if ( this.equals(displayScore) ) continue;
                // Each collision restarts the scan with the next suffix (count 0, 1, ...). The
                // text is trimmed so text plus suffix fits in 40 characters, and the scan repeats
                // until no other line shows the same text.
                if ( displayScore.getLineDisplay().equals(edit) ) { final String suffix = String.valueOf(ColorUtils.getIntegerInColorCode(count++)); edit = StringUtils.left(text, 40 - suffix.length()) + suffix; continue l1; }
            }
            return edit;
        }
    }

    public String getLine() {
        return this.lineSet;
    }

    public String[] getReplaced() {
        return this.replaced;
    }

    public String getLineDisplay() {
        return this.lineDisplay;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Moves the line without changing its text; a hidden line keeps the new value but the
     * scoreboard is not touched.
     */
    public void setValue(final int i) {
        this.value = i;
        if ( ! this.hide ) {
            ScoreboardUtils.updateScore(this.sideBar.getSession().getPlayer(), this.sideBar.getObjective().getName(), this.lineDisplay, this.value);
        }
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public SideBar getSideBar() {
        return this.sideBar;
    }

    public void hide() {
        if ( this.hide ) return;
        this.hide = true;
        // hide is set first so recalculatePosByPriority skips this line while moving the visible
        // lines above it down by one.
        this.sideBar.recalculatePosByPriority(this.priority);
        ScoreboardUtils.resetScore(this.sideBar.getSession().getPlayer(), this.sideBar.getObjective().getName(), this.lineDisplay);
    }

    public void show() {
        if ( ! this.hide ) return;
        // Called while hide is still true, so getPosByPriority neither counts nor bumps this line
        // itself.
        this.value = this.sideBar.getPosByPriority(this.priority);
        this.hide = false;
        ScoreboardUtils.updateScore(this.sideBar.getSession().getPlayer(), this.sideBar.getObjective().getName(), this.lineDisplay, this.value);
    }

    public boolean isHide() {
        return this.hide;
    }

    public boolean isTranslate() {
        return translate;
    }

    public DisplayScore setTranslate(boolean translate) {
        this.translate = translate;
        // The stored replacement pairs are passed again so placeholders stay filled.
        this.setLine(this.lineSet, this.replaced);
        return this;
    }
}
