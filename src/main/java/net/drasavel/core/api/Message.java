package net.drasavel.core.api;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import net.drasavel.core.service.message.DefaultMessageService;
import net.drasavel.core.service.message.Style;

/**
 * Translated texts. A key may carry the prefix "lang:". Texts come with {@code &} colour codes
 * turned into {@code §} and a literal backslash-n turned into a line break; {@code replaced} holds
 * (placeholder, value) pairs. A key missing in a language falls back to RU, then to the text
 * "§cMessage 'KEY' not found".
 *
 * <p>An instance is a message translated later, once per language.
 */
public class Message {
    private static final Pattern COLOR = Pattern.compile("&(?=[0-9a-fk-orxA-FK-ORX])");

    private final String key;
    private final String[] replaced;
    private final List<Map.Entry<String, Function<Lang, String>>> replacements = new ArrayList<>();

    public Message(String key, String... replaced) {
        this.key = stripPrefix(key);
        this.replaced = replaced;
    }

    public Message replace(String placeholder, String value) {
        replacements.add(new AbstractMap.SimpleEntry<>(placeholder, lang -> value));
        return this;
    }

    /** The value depends on the language. */
    public Message replace(String placeholder, Function<Lang, String> valueByLang) {
        replacements.add(new AbstractMap.SimpleEntry<>(placeholder, valueByLang));
        return this;
    }

    /** Replaced by the nested message translated into the same language. */
    public Message replace(String placeholder, Message nested) {
        replacements.add(new AbstractMap.SimpleEntry<>(placeholder, nested::translate));
        return this;
    }

    public String translate(Lang lang) {
        String text = getTranslation(key, lang, replaced);
        for (Map.Entry<String, Function<Lang, String>> replacement : replacements) {
            text = text.replace(replacement.getKey(), String.valueOf(replacement.getValue().apply(lang)));
        }
        return text;
    }

    /** A new map with the translation for every language. */
    public Map<Lang, String> translateAll() {
        Map<Lang, String> translations = new EnumMap<>(Lang.class);
        for (Lang lang : Lang.getValues()) {
            translations.put(lang, translate(lang));
        }
        return translations;
    }

    /** The key without "lang:". */
    public String getKey() {
        return key;
    }

    public static String getTranslation(String key, Lang lang, String... replaced) {
        return format(find(key, lang), replaced);
    }

    /** {@link #getTranslation(String, Lang, String...)}, then the personal style (may be null). */
    public static String getTranslation(String key, Lang lang, Style style, String... replaced) {
        String text = getTranslation(key, lang, replaced);
        return style == null ? text : style.apply(text);
    }

    /** Uses {@code defaultValue} (with {@code &} colours) when the key is missing. */
    public static String getTranslationOrDefault(String key, Lang lang, String defaultValue, String... replaced) {
        String text = DefaultMessageService.find(stripPrefix(key), lang);
        return format(text == null ? colorize(defaultValue) : text, replaced);
    }

    /** A new (mutable) map with the translation for every language. */
    public static Map<Lang, String> getAllTranslations(String key, String... replaced) {
        Map<Lang, String> translations = new EnumMap<>(Lang.class);
        for (Lang lang : Lang.getValues()) {
            translations.put(lang, getTranslation(key, lang, replaced));
        }
        return translations;
    }

    private static String find(String key, Lang lang) {
        key = stripPrefix(key);
        String text = DefaultMessageService.find(key, lang);
        return text == null ? "§cMessage '" + key + "' not found" : text;
    }

    private static String format(String text, String[] replaced) {
        if (replaced != null) {
            for (int i = 0; i + 1 < replaced.length; i += 2) {
                text = text.replace(replaced[i], String.valueOf(replaced[i + 1]));
            }
        }
        return text;
    }

    private static String stripPrefix(String key) {
        return key.startsWith("lang:") ? key.substring("lang:".length()) : key;
    }

    /** {@code &x} colour codes to {@code §x}, a literal backslash-n to a line break. */
    public static String colorize(String text) {
        return COLOR.matcher(text.replace("\\n", "\n")).replaceAll("§");
    }
}
