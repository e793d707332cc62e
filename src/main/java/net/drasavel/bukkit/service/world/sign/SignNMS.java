/*
 * Declares version-dependent operations: setting a block's material and data byte with or without
 * physics, and sending signs around locations to a session or a player within a distance.
 */
package net.drasavel.bukkit.service.world.sign;

import net.drasavel.bukkit.api.VersionDependent;
import net.drasavel.bukkit.api.player.Session;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

@VersionDependent
public interface SignNMS {
  void setBlockData(Block block, Material mat, byte data, boolean applyPhysics);

  void sendSigns(Session session, Location toLocation, Location fromLocation, int distance);

  void sendSpawnAllSign(Player player, Location location, int distance);
}
