/*
 * Accumulates failures of one anti-cheat check on one client version between pushes: a total count
 * plus the distinct session ids that triggered it.
 */
package net.drasavel.bukkit.service.statistic.anticheatstatistic;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

import net.drasavel.bukkit.api.player.Session;

@Data
public class AntiCheatCheck {

    private String antiCheat;
    private String check;
    private int version;
    private int counter = 0;

    private Set<Integer> players = new HashSet<>();

    public AntiCheatCheck(String antiCheat, String check, int version) {
        this.antiCheat = antiCheat;
        this.check = check;
        this.version = version;
    }

    /**
     * Three failures by the same session give counter 3 but a players size of 1.
     */
    public void onViolation(Session session) {
        counter++;
        players.add(session.getId());
    }

}
