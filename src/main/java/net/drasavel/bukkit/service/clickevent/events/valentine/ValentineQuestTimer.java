/*
 * Periodically picks a new aim for each session whose quest, stored under "newyear_quest", has no
 * aim or whose aim's player is no longer online.
 */
package net.drasavel.bukkit.service.clickevent.events.valentine;

import net.drasavel.bukkit.api.Session;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

class ValentineQuestTimer extends BukkitRunnable {

    @Override
    public void run() {
        Session.getSessions().forEach(session -> {
            ValentineQuest quest = (ValentineQuest) session.getMetadata("newyear_quest");
            if (quest.getCurrentAim() == null || !Bukkit.getOnlinePlayers().contains(quest.getCurrentAim().getPlayer())) {
                quest.updateCurrentAim();
            }
        });
    }

}
