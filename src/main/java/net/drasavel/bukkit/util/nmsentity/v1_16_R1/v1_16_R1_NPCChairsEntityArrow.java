/*
 * An invisible arrow used as a seat, placed at a Location with an optional shot velocity, speed
 * and spread. Because move is emptied, it stays where it was placed. tick replaces the normal
 * arrow update entirely, without calling super, and its only action is to remove the entity once
 * no passengers remain.
 */
package net.drasavel.bukkit.util.nmsentity.v1_16_R1;

import net.drasavel.bukkit.util.NMSEntity;
import net.minecraft.server.v1_16_R1.EntityTippedArrow;
import net.minecraft.server.v1_16_R1.EntityTypes;
import net.minecraft.server.v1_16_R1.EnumMoveType;
import net.minecraft.server.v1_16_R1.ItemStack;
import net.minecraft.server.v1_16_R1.Vec3D;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.util.Vector;

public class v1_16_R1_NPCChairsEntityArrow extends EntityTippedArrow implements NMSEntity {

	private long lastUpdate = System.currentTimeMillis();

	public v1_16_R1_NPCChairsEntityArrow(Location loc) {
		// Delegates with a zero vector and speed and spread both 0.
		this(loc, new Vector(0, 0, 0), 0f, 0f);
	}

	public v1_16_R1_NPCChairsEntityArrow(Location loc, Vector velocity, float speed, float spread) {
		super(EntityTypes.ARROW, ((CraftWorld) loc.getWorld()).getHandle());
		setPositionRotation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
		shoot(velocity.getX(), velocity.getY(), velocity.getZ(), speed, spread);
		setInvisible(true);
	}

	@Override
	public void move(EnumMoveType enummovetype, Vec3D vec3d) {
	}

	@Override
	protected ItemStack getItemStack() {
		return null;
	}

	@Override
	public void tick() {
		if (passengers.isEmpty()) {
			die();
		}
	}
}
