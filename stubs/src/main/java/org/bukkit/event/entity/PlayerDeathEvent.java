// Stand-in for the Bukkit API (host server): PlayerDeathEvent, a player dies.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, this stub lacks the keep-level flag and the new-experience fields.
 */
public class PlayerDeathEvent extends EntityDeathEvent {
    private String deathMessage;
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage, boolean keepInventory) {
        super(player, drops, droppedExp);
        this.deathMessage = deathMessage;
        this.keepInventory = keepInventory;
    }

    public String getDeathMessage() {
        return deathMessage;
    }

    public void setDeathMessage(String deathMessage) {
        this.deathMessage = deathMessage;
    }

    public boolean isKeepInventory() {
        return keepInventory;
    }

    public void setKeepInventory(boolean keepInventory) {
        this.keepInventory = keepInventory;
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }
}
