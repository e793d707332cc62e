/*
 * Groups the sidebar lines that show one labelled value: an optional blank spacer, a label line,
 * and either a separate "§e%value%" line or the label itself carrying the placeholder. setValue
 * fills %value% and {value} into the value line's template. setValueInt adds a colored count-up or
 * count-down for integer changes, driven by a Bukkit timer, after which endTimer clears the color.
 * hide, show and remove act on every line in the group.
 */
package net.drasavel.bukkit.service.player.sidebar;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.core.util.StringUtils;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class DisplaysValue {
    private final SideBar            sideBar;
    private       Object             value;
    /**
     * -1 marks that no integer has been set yet, so the first setValueInt shows the number without
     * color or animation.
     */
    private       int                valueInt = -1;
    private final List<DisplayScore> scores   = new LinkedList<>();
    private final DisplayScore       lineValue;
    private final DisplayScore       lineText;
    private       BukkitRunnable     update;
    private final int                priority;

    public DisplaysValue(final SideBar sideBar , final String first , final Object value , final int priority ,
                         final boolean newLine) {
        this(sideBar, first, value, priority, newLine, true);
    }

    public DisplaysValue(final SideBar sideBar , final String first , final Object value , int priority ,
                         final boolean newLine , final boolean none) {
        this.sideBar = sideBar;
        this.value = value == null ? "null" : value;
        this.priority = priority;
        if ( none ) {
            this.scores.add(sideBar.setNone(priority++));
        }
        if ( newLine ) {
            this.scores.add(this.lineText = sideBar.set(first, priority++));
            this.lineValue = sideBar.set("§e%value%", priority++);
        } else {
            // With no separate value line both fields point at one score, so the label's own
            // %value% or {value} is what gets filled.
            this.lineValue = this.lineText = sideBar.set(first, priority++);
        }
        this.scores.add(this.lineValue);
        this.setValue(this.value);
    }

    /**
     * An increase is shown in green and a decrease in red. A difference over 20 animates over 21
     * timer ticks in steps of (value - old) / 20, using integer division. For example, 0 to 100
     * steps by 5, and cancel() then writes the exact 100. Smaller changes are written at once. A
     * running animation is cancelled first, which jumps it to its own target.
     */
    public void setValueInt(final int value) {
        if ( this.update != null ) this.update.cancel();
        final int old = this.valueInt;
        this.valueInt = value;
        if ( old == - 1 ) {
            this.setValue(StringUtils.toStringLong(this.valueInt));
            return;
        }
        if ( old == value ) return;
        final String color = old < value ? "§a" : "§c";
        if ( Math.abs(old - value) > 20 ) {
            (this.update = new BukkitRunnable() {
                private final DisplaysValue th = DisplaysValue.this;
                private       int           from = old;
                private final int           it   = (value - this.from) / 20;
                private       int           i    = 0;

                @Override
                public void run() {
                    this.th.setValue(color + StringUtils.toStringLong(this.from += this.it));
                    if ( this.i ++ == 20 ) this.cancel();
                }

                @Override
                public synchronized void cancel() throws IllegalStateException {
                    super.cancel();
                    this.th.setValue(color + StringUtils.toStringLong(value));
                    this.th.value = value;
                    this.th.endTimer();
                }
            }).runTaskTimer(LibsPlugin.getInstance() , 0 , 1);
        } else {
            this.setValue(color + StringUtils.toStringLong(value));
            this.value = value;
            this.endTimer();
        }
    }

    public DisplayScore getLineText() {
        return this.lineText;
    }

    public void setLineText(final String text) {
        if ( ! this.lineText.getLine().equals(text) ) {
            this.lineText.setLine(text);
            // Re-applies the value because setLine here passes no replacements; when label and
            // value share one line the placeholder would otherwise show raw.
            this.setValue(this.value);
        }
    }

    public DisplayScore getLineValue() {
        return this.lineValue;
    }

    /**
     * Ten ticks later redraws the plain number, unless a newer animation has replaced update
     * meanwhile, so a stale reset cannot overwrite a running animation's color.
     */
    private void endTimer() {
        final BukkitRunnable ended = this.update;
        Bukkit.getScheduler().runTaskLater(LibsPlugin.getInstance() , () -> {
            if ( this.update != ended ) return;
            this.update = null;
            this.setValue(StringUtils.toStringLong(this.valueInt));
        } , 10);
    }

    protected void remove() {
        for ( DisplayScore score : this.scores ) {
            this.sideBar.remove(score);
        }
    }

    public void hide() {
        for ( DisplayScore score : this.scores )
            score.hide();
    }

    public void show() {
        for ( DisplayScore score : this.scores )
            score.show();
    }

    public int getPriority() {
        return this.priority;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(final Object value) {
        this.value = value == null ? "null" : value;
        this.lineValue.setLine(this.lineValue.getLine() , "%value%" , this.value.toString() , "{value}" ,
            this.value.toString());
    }

    public boolean isTranslte() {
        return lineText.isTranslate();
    }

    public DisplaysValue setTranslte(boolean translte) {
        this.lineText.setTranslate(translte);
        this.setValue(this.value);
        return this;
    }

    public List<DisplayScore> getScores() {
        return scores;
    }
}
