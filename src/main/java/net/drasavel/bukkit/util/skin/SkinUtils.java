/*
 * Builds the core API Skin from the Bukkit-side skin data, passing name, value and signature in
 * that order.
 */
package net.drasavel.bukkit.util.skin;

import net.drasavel.bukkit.util.skin.data.Skin;

public final class SkinUtils {

    public static net.drasavel.core.api.Skin parseSkin(Skin skin) {
        return new net.drasavel.core.api.Skin(skin.getName(), skin.getValue(), skin.getSignature());
    }

    /**
     * Throws, so the class cannot be instantiated, even through reflection.
     */
    private SkinUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
