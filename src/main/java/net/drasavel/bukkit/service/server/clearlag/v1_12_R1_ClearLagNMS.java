/*
 * Spring component, active under the v1_12_R1 profile, that reports the server's tps1 average as
 * the one-minute TPS.
 */
package net.drasavel.bukkit.service.server.clearlag;

import net.minecraft.server.v1_12_R1.MinecraftServer;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_12_R1")
@Component
public class v1_12_R1_ClearLagNMS implements ClearLagNMS {

    @Override
    public double getTPSLast1Min() {
        return MinecraftServer.getServer().tps1.getAverage();
    }
}
