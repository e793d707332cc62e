package net.drasavel.core.api;

/**
 * Mojang refused the request because too many were made; try again in a minute.
 */
public class TooManyRequestSkinException extends Exception {
    public TooManyRequestSkinException() {
        super("Слишком много запросов к Mojang");
    }
}
