/*
 * Base for quest-related event listeners that carries a name and hands itself to
 * BukkitUtils.registerEvents when register is called.
 */
package net.drasavel.bukkit.service.player.quests;

import net.drasavel.bukkit.util.BukkitUtils;

import org.bukkit.event.Listener;

public abstract class QuestListener implements Listener {
    private String listenerName;
    public QuestListener(String listenerName)
    {
        this.listenerName = listenerName;
    }
    public QuestListener()
    {
        this("");
        // Replaces the empty name with the runtime subclass's simple name.
        this.listenerName = getClass().getSimpleName();
    }
    public final void register()
    {
        BukkitUtils.registerEvents(this);
    }
}
