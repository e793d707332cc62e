/*
 * Runs once a minute, as scheduled by NewYearEvent. It creates a quest for each session that lacks
 * one and picks a new target when a quest has none or its target is no longer online.
 */
package net.drasavel.bukkit.service.events.clickevent.events.newyear;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

class NewYearQuestTimer extends BukkitRunnable {

    @Override
    public void run() {
        Session.getSessions().forEach(session -> {
            NewYearQuest quest = (NewYearQuest) session.getMetadata("newyear_quest");

            if(quest == null)
            {
                quest = new NewYearQuest(session);
                session.setMetadata("newyear_quest", quest);

            }else
            {
                // Quests whose target is still online keep that target until a gift is handed
                // over.
                if(quest.getCurrentAim() == null || !Bukkit.getOnlinePlayers().contains(quest.getCurrentAim().getPlayer() ))
                    quest.updateCurrentAim();
            }
        });

    }
}
