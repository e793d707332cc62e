package net.drasavel.bukkit.service.playerworlddata;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

/**
 * A player's saved state, read at pre-login before the player exists and put on the player at
 * join. Parts that could not be read stay null and are left as the player has them.
 */
@Setter
public class TempPlayerData {
    private Player player;
    private double health;
    private int food;
    private int level;
    private float exp;
    private ItemStack[] contentsInventory;
    private ItemStack[] contentsArmor;
    private ItemStack[] contentsExtra;
    private ItemStack[] contentsEnderchest;
    private GameMode gamemode;
    private boolean fly;
    @Getter
    private Location location;
    private Vector velocity;
    private Collection<PotionEffect> potionEffects;

    /**
     * Puts the saved inventories, experience, health, food, game mode, flight, effects and velocity
     * on the player; the location is teleported to by the caller.
     */
    public void load() {
        if (contentsInventory != null) player.getInventory().setContents(contentsInventory);
        if (contentsArmor != null) player.getInventory().setArmorContents(contentsArmor);
        if (contentsExtra != null) player.getInventory().setExtraContents(contentsExtra);
        if (contentsEnderchest != null) player.getEnderChest().setContents(contentsEnderchest);
        player.setLevel(level);
        player.setExp(exp);
        player.setHealth(Math.min(health, player.getMaxHealth()));
        player.setFoodLevel(food);
        if (gamemode != null) player.setGameMode(gamemode);
        if (fly) {
            player.setAllowFlight(true);
            player.setFlying(true);
        }
        if (potionEffects != null) potionEffects.forEach(player::addPotionEffect);
        if (velocity != null) player.setVelocity(velocity);
    }
}
