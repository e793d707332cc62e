package net.drasavel.bukkit.service.utils.cheatmanager.game;

import java.util.ArrayList;

import net.drasavel.bukkit.service.utils.cheatmanager.CheatManagerService;
import net.drasavel.bukkit.service.utils.cheatmanager.Violation;

public class Suspect {
    private final int userId;
    private ArrayList<Violation> violations;
    private long joinTime;

    private final CheatManagerService cheatManagerService;

    /**
     * The list passed in is kept as is, not copied, so the caller and this Suspect share every
     * change to it.
     */
    public Suspect(Integer userId, ArrayList<Violation> violations, CheatManagerService cheatManagerService) {
        this.cheatManagerService = cheatManagerService;
        reload(violations);
        this.userId = userId;
        joinTime = System.currentTimeMillis();
    }

    public void reload(ArrayList<Violation> violations) {
        this.violations = violations;
    }

    /**
     * Newest violations go to index 0, which getLatestViolation relies on; this also resets
     * joinTime, so getPlayTime counts from the latest violation.
     */
    public void addViolation(Violation violation) {
        violations.add(0, violation);
        joinTime = System.currentTimeMillis();
    }

    public ArrayList<Violation> getViolations() {
        return violations;
    }

    /**
     * Throws IndexOutOfBoundsException when there are no violations.
     */
    public Violation getLatestViolation() {
        return violations.get(0);
    }

    public int getUserId() {
        return userId;
    }

    public long getPlayTime() {
        return System.currentTimeMillis() - joinTime;
    }

    /**
     * getVLExpire() is used as a cutoff time: violations older than it are dropped, and trimToSize
     * then frees spare capacity.
     */
    public void purgeExpired() {
        violations.removeIf(violation -> violation.getTime() < cheatManagerService.getVLExpire());
        violations.trimToSize();
    }
}
