/*
 * Holds one player's two ender chest inventories, the file they save to, and the session ids of
 * current viewers; Lombok's @Data generates the accessors, and viewers has no setter because it is
 * final.
 */
package net.drasavel.bukkit.service.player.enderchest;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.File;

import lombok.Data;

import org.bukkit.inventory.Inventory;

@Data
public class PlayerEnderChest {

  private final IntSet viewers = new IntOpenHashSet();
  private int playerId;
  private File chestFile;
  private Inventory firstEnderChest;
  private Inventory secondEnderChest;

  public PlayerEnderChest(int playerId, File chestFile, Inventory firstEnderChest, Inventory secondEnderChest) {
    this.playerId = playerId;
    this.chestFile = chestFile;
    this.firstEnderChest = firstEnderChest;
    this.secondEnderChest = secondEnderChest;
  }
}
