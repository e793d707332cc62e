/*
 * Keyed content that can be given to a player by numeric id and named per language; by default
 * every player may receive it.
 */
package net.drasavel.bukkit.api.content;

import java.util.function.Consumer;

import net.drasavel.core.api.Lang;

public interface Content {

    String getKey();

    void give(int playerId);

    default void canGive(int playerId, Consumer<Boolean> consumer) {
        consumer.accept(true);
    }

    String getName(Lang lang);
}
