/*
 * An invisible arrow used as a seat. It is placed at a Location and optionally shot, never moves
 * because move is emptied, and dies on the first tick with no passengers. While ridden, each tick
 * checks the clock, and once more than 20 seconds (20000 ms) have passed since the last send, it
 * resends spawn and mount packets for itself to every player in its world.
 */
package net.drasavel.bukkit.util.nmsentity.v1_12_R1;

import net.drasavel.bukkit.util.NMSEntity;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.EntityTippedArrow;
import net.minecraft.server.v1_12_R1.EnumMoveType;
import net.minecraft.server.v1_12_R1.ItemStack;
import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketPlayOutMount;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.util.Vector;

public class v1_12_R1_NPCChairsEntityArrow extends EntityTippedArrow implements NMSEntity {

	/**
	 * Starts at construction time, so the first packet resend happens about 20 seconds after the
	 * arrow is created, not on its first tick.
	 */
	private long lastUpdate = System.currentTimeMillis();

	public v1_12_R1_NPCChairsEntityArrow(Location loc) {
		// Passes a zero vector with speed and spread 0 to the full constructor.
		this(loc, new Vector(0, 0, 0), 0f, 0f);
	}

	public v1_12_R1_NPCChairsEntityArrow(Location loc, Vector velocity, float speed, float spread) {
		super(((CraftWorld) loc.getWorld()).getHandle());
		setPositionRotation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
		shoot(velocity.getX(), velocity.getY(), velocity.getZ(), speed, spread);
		setInvisible(true);
	}

	@Override
	public void move(EnumMoveType movementType, double dx, double dy, double dz) {
	}

	@Override
	protected ItemStack j() {
		return null;
	}

	@Override
	public void B_() {
		if (passengers.isEmpty()) {
			die();
		} else {
			long current = System.currentTimeMillis();
			if (current - lastUpdate > 20000) {
				// Updated before the packets are sent, so if a send throws, the next attempt still
				// waits another 20 seconds.
				lastUpdate = current;
				Packet mountPacket = new PacketPlayOutMount(this);
				Packet spawnPacket = new PacketPlayOutSpawnEntity(this, 60,
						1 + getId());
				world.players.stream().map(EntityPlayer.class::cast).forEach(player -> {
					player.playerConnection.sendPacket(spawnPacket);
					player.playerConnection.sendPacket(mountPacket);
				});
			}
		}
	}

}
