package net.drasavel.bukkit.util;

import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;

public final class MessageUtils {

    /**
     * Sends the translation to every player online, each in their own language.
     */
    public static void broadcast(String key, String... replaced) {
        Session.getSessions().forEach(session -> session.sendTranslation(key, replaced));
    }

    /**
     * One line per element, each after the prefix, e.g. (" · ", [a, b]) gives " · a\n · b".
     */
    public static String listToText(String prefix, List<String> lines) {
        return lines.stream().map(line -> prefix + line).collect(Collectors.joining("\n"));
    }

    private MessageUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
