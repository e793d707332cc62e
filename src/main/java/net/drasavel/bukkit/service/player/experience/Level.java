/*
 * One row of the level table: its number, the experience it needs, a reward string and a symbol.
 * It also caches "bester", the rounded percentage of players with more than 500 experience whose
 * level is below this one. For example, 30 of 120 such players gives 25.
 */
package net.drasavel.bukkit.service.player.experience;

import java.util.function.Consumer;

import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

public class Level {
    private final int level;
    private final int needExperience;
    private final String reward;
    private final String symbol;
    private int bester = 0;

    public Level(int level, int needExperience, String reward, String symbol) {
        this.level = level;
        this.needExperience = needExperience;
        this.reward = reward;
        this.symbol = symbol;
    }

    /**
     * Zero means "not computed", so a true result of 0, or a NULL result stored as 0, is queried
     * again on every call. The async path hands the value to the consumer through Scheduler.run,
     * while the cached path calls it directly on the caller's thread.
     */
    public void getBester(Consumer<Integer> consumer) {
        if (this.bester == 0) {
            AsyncScheduler.run(() -> {
                Record r = SQL.getJooq().fetchOne("SELECT (" +
                        "ROUND (" +
                        "(SELECT COUNT(id) FROM `players_experience` WHERE `level` < ? AND `experience` > 500)" +
                        "\n/\n" +
                        "(SELECT COUNT(id) FROM `players_experience` WHERE `experience` > 500) * 100,0)" +
                        "\n) AS `count`", level);
                Integer count = r.get("count", Integer.class);
                bester = count == null ? 0 : count;
                Scheduler.run(() -> consumer.accept(bester));
            });
        } else {
            consumer.accept(bester);
        }
    }

    public int getLevel() {
        return level;
    }

    public int getNeedExperience() {
        return needExperience;
    }

    public String getReward() {
        return reward;
    }

    public String getSymbol() {
        return symbol;
    }
}
