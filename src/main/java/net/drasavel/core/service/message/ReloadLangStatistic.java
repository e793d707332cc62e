/*
 * One language's counts of added, removed and changed texts after a reload, plus the share of
 * source texts it covers.
 */
package net.drasavel.core.service.message;

/**
 * What a reload changed in one language.
 */
public class ReloadLangStatistic {
    private final int added;
    private final int removed;
    private final int modified;
    private final double translatePercent;

    /**
     * A statistic with every count and the share at zero.
     */
    public ReloadLangStatistic() {
        this(0, 0, 0, 0);
    }

    ReloadLangStatistic(int added, int removed, int modified, double translatePercent) {
        this.added = added;
        this.removed = removed;
        this.modified = modified;
        this.translatePercent = translatePercent;
    }

    public int getAdded() {
        return added;
    }

    public int getRemoved() {
        return removed;
    }

    public int getModified() {
        return modified;
    }

    /** The share of source texts translated, 0..1. */
    public double getTranslatePercent() {
        return translatePercent;
    }
}
