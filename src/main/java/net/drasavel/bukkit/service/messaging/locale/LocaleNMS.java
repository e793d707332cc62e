package net.drasavel.bukkit.service.messaging.locale;

import net.drasavel.bukkit.api.VersionDependent;
import net.drasavel.core.api.Lang;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

/**
 * Access to the server's language table; the implementation is injected into LocaleService.
 */
@VersionDependent
public interface LocaleNMS {
    /**
     * The text of a translation key in the server's language table.
     */
    String getLocale(String localeKey);

    /**
     * Makes the server's language table answer from the injector.
     */
    void injectLocaleLanguage(MapInjector mapInjector);

    /**
     * The item type's name from the server's language table (not the display name).
     */
    String getItemName(ItemStack stack);

    String getEnchantmentName(Enchantment enchantment);

    /**
     * A Bukkit copy of a server (NMS) item stack.
     */
    ItemStack asBukkitCopy(Object item);

    /**
     * A copy of a shulker box whose items with localized names (LocaleUtils) are named in the
     * language, or null when there is nothing to change.
     */
    ItemStack checkTranslateBox(ItemStack item, Lang lang);
}
