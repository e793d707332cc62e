/*
 * Spring service that, after its version-specific ClearLagNMS is injected, registers a
 * SpeedLimitEvents listener with Bukkit. The PostConstruct hook ensures the field is set before
 * the listener is built.
 */
package net.drasavel.bukkit.service.server.clearlag;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.RegexProfile;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile({"2b2t.*", "grief.*"})
@Service
public class ClearLagService {
    @Autowired
    private ClearLagNMS clearLagNMS;


     //Зарегистрировать ивенты
    @PostConstruct
    public void onInit() {
        BukkitUtils.registerEvents(new SpeedLimitEvents(clearLagNMS));
    }

}
