/*
 * Hides one player from another on v1_12_R1 servers, clearing the hidden player's joining flag
 * only for the length of the hidePlayer call.
 */
package net.drasavel.bukkit.service.utils.tabbar;

import net.minecraft.server.v1_12_R1.EntityPlayer;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_12_R1")
@Component
public class v1_12_R1_TabBarNMS implements TabBarNMS {

	@Override
	public void fixHidePlayer(Player first, Player second) {
		EntityPlayer entityPlayer = ((CraftPlayer) second).getHandle();
		// Saved so the flag goes back to its prior value after the hide instead of being left
		// false.
		boolean original = entityPlayer.joining;
		entityPlayer.joining = false;
		first.hidePlayer(second);
		entityPlayer.joining = original;
	}
}
