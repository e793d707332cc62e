package net.drasavel.bukkit.service.messaging.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;

import net.drasavel.core.api.Lang;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Names of items in the players' languages. The names of item types come from the resources
 * locale/&lt;lang&gt;.json (translation key to name), put into the server's language table.
 */
@Service
public class LocaleService {

    /**
     * Set in the constructor, so code built outside Spring (rewards) can reach the bean.
     */
    private static LocaleService instance;

    @Autowired
    private LocaleNMS localeNMS;

    private MapInjector mapInjector;

    public LocaleService() {
        instance = this;
    }

    public static LocaleService getInstance() {
        return instance;
    }

    @PostConstruct
    public void onEnable() {
        Map<Lang, Map<String, String>> names = new EnumMap<>(Lang.class);
        for (Lang lang : Lang.values()) {
            try (InputStream in = LocaleService.class.getClassLoader().getResourceAsStream("locale/" + lang.getName() + ".json")) {
                if (in != null) {
                    names.put(lang, new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() { }.getType()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        mapInjector = new MapInjector(names);
        localeNMS.injectLocaleLanguage(mapInjector);
    }

    /**
     * The display name when the item has one ("lang:key" names translated), else the name of its
     * type in the language. A type missing from the resources gets its material name, e.g.
     * "Diamond sword".
     */
    public String getName(ItemStack item, Lang lang) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            String name = meta.getDisplayName();
            return LocaleUtils.islocalizedString(name) ? LocaleUtils.localizeString(name, lang) : name;
        }
        String name = mapInjector.withLang(lang, () -> localeNMS.getItemName(item));
        // the server's table answers an unknown key with the key itself, e.g. "item.minecraft.stick"
        if (name == null || name.contains("minecraft.")) {
            return StringUtils.capitalize(item.getType().name().toLowerCase(Locale.ROOT).replace('_', ' '));
        }
        return name;
    }
}
