/*
 * Base for quest event listeners that carry a name and can register themselves for server events.
 */
package net.drasavel.bukkit.service.quests;

import net.drasavel.bukkit.util.BukkitUtils;

import org.bukkit.event.Listener;

public abstract class QuestListener implements Listener {
    private String listenerName;

    public QuestListener(String listenerName){
        this.listenerName = listenerName;
    }
    /**
     * Chains with an empty name, then replaces it with the runtime subclass's simple name.
     */
    public QuestListener(){
        this("");
        this.listenerName = getClass().getSimpleName();
    }

    public final void register() {
        BukkitUtils.registerEvents(this);
    }

}
