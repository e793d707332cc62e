package net.drasavel.bukkit.service.messaging.locale;

import java.util.AbstractMap;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.drasavel.core.api.Lang;

/**
 * The language table put into the server in place of its own: translation key to text, in the
 * language the calling thread chose with withLang (the first language otherwise).
 */
public class MapInjector extends AbstractMap<String, String> {

    private final Map<Lang, Map<String, String>> names = new EnumMap<>(Lang.class);
    private final ThreadLocal<Lang> lang = new ThreadLocal<>();

    public MapInjector(Map<Lang, Map<String, String>> names) {
        this.names.putAll(names);
    }

    /**
     * Runs the supplier with the table answering in the language.
     */
    public <T> T withLang(Lang lang, Supplier<T> supplier) {
        Lang previous = this.lang.get();
        this.lang.set(lang);
        try {
            return supplier.get();
        } finally {
            this.lang.set(previous);
        }
    }

    private Map<String, String> current() {
        Lang current = lang.get();
        return names.getOrDefault(current == null ? Lang.values()[0] : current, Map.of());
    }

    @Override
    public String get(Object key) {
        return current().get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return current().containsKey(key);
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        return current().entrySet();
    }
}
