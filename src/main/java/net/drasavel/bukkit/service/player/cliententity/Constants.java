/*
 * Namespace for client-entity constants, with an empty nested Config holder; neither class can be
 * instantiated.
 */
package net.drasavel.bukkit.service.player.cliententity;

public class Constants {

    private Constants() {
    }

    public static class Config {

        private Config() {
        }
    }
}
