package net.drasavel.core.api;

import java.util.UUID;

/**
 * Mojang's profile and skin web service; its base address is the base.yml setting "mojang-url".
 */
public interface MojangService {

    /** The account's UUID, or null when there is no such premium account or Mojang cannot answer. */
    UUID getUuid(String name);

    /** The account's current skin, named as Mojang spells the account name. */
    Skin getSkin(String name) throws PlayerNotFoundSkinException, TooManyRequestSkinException;
}
