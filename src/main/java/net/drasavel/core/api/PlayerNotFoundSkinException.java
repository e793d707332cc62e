package net.drasavel.core.api;

/**
 * Mojang has no account with the requested name.
 */
public class PlayerNotFoundSkinException extends Exception {
    public PlayerNotFoundSkinException(String name) {
        super("Аккаунт " + name + " не найден");
    }
}
