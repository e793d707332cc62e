/*
 * A scheduled task that goes over every session, reads its quest from the "newyear_quest"
 * metadata, and picks a new aim when there is none or the aim's player is no longer online.
 */
package net.drasavel.bukkit.service.events.clickevent.events.valentine;

import net.drasavel.bukkit.api.player.Session;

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
