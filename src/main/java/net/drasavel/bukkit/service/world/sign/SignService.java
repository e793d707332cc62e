package net.drasavel.bukkit.service.world.sign;

import org.springframework.stereotype.Service;

/**
 * The sign service: /signedit and /signinfo are registered with it, and it holds the sign helper
 * of the server's version (the SignNMS bean of the version's profile).
 */
@Service
public class SignService {

    private final SignNMS signNMS;

    public SignService(SignNMS signNMS) {
        this.signNMS = signNMS;
    }

    public SignNMS getSignNMS() {
        return signNMS;
    }
}
