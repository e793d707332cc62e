package net.drasavel.core.api;

/**
 * Skins of players and of names. Blocking; only loadSkinDb returns null.
 */
public interface SkinService {

    /** The player's chosen skin, else the default; cached. */
    Skin getSkin(int playerId);

    /** The skin stored under this name, else the one Mojang has for it, else the default; cached. */
    Skin getSkin(String name);

    Skin getDefaultSkin();

    /** The player's chosen skin read from the database, else the default. */
    Skin loadSkin(int playerId);

    /** The skin stored under this name, or null. */
    Skin loadSkinDb(String name);

    /** Asks Mojang for the skin of this account and stores it under its name. */
    Skin loadSkinMojang(String name) throws PlayerNotFoundSkinException, TooManyRequestSkinException;

    void removeCache(int playerId);
}
