package net.drasavel.bukkit.api;

/**
 * Thrown when the running server version has no implementation of a version-dependent part.
 */
public class UnsupportedVersionException extends RuntimeException {

    public UnsupportedVersionException() {
    }

    public UnsupportedVersionException(String message) {
        super(message);
    }
}
