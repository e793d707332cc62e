/*
 * Non-instantiable holders for client entity service constants; the nested Config class declares
 * none.
 */
package net.drasavel.bukkit.service.cliententity;

/**
 * Common ClientEntityService constants
 */
public class Constants {

    public static class Config {

        private Config() {
        }

    }

    private Constants() {
    }
}
