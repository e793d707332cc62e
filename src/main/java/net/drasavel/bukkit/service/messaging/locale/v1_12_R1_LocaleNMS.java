/*
 * Spring component, active only under the v1_12_R1 profile, that implements LocaleNMS on top of
 * the 1.12 server classes. It looks up translations through LocaleI18n and returns item and
 * enchantment names. It turns server item stacks into Bukkit copies. It also rewrites, for a given
 * language, the display names of the items stored in a block item's BlockEntityTag.
 */
package net.drasavel.bukkit.service.messaging.locale;

import java.util.logging.Logger;

import net.drasavel.core.api.Lang;
import net.drasavel.core.util.MyObject;
import net.minecraft.server.v1_12_R1.LocaleI18n;
import net.minecraft.server.v1_12_R1.LocaleLanguage;
import net.minecraft.server.v1_12_R1.NBTBase;
import net.minecraft.server.v1_12_R1.NBTTagCompound;

import org.bukkit.craftbukkit.v1_12_R1.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Реализация LocaleNMS для версии 1.12
 */
@Profile("v1_12_R1")
@Component
public class v1_12_R1_LocaleNMS implements LocaleNMS {

	/**
	 * Used only to report failures in checkTranslateBox.
	 */
	private static final Logger log = Logger.getLogger(v1_12_R1_LocaleNMS.class.getName());

	@Override
	public String getLocale(String localeKey) {
		return LocaleI18n.get(localeKey);
	}

	@Override
	public void injectLocaleLanguage(MapInjector mapInjector) {
		// Reflectively reads field c of LocaleLanguage and sets that object's field d to the given
		// injector.
		MyObject.wrap(LocaleLanguage.class).getField("c").setField("d", mapInjector);
	}

	@Override
	public String getItemName(ItemStack stack) {
		// asNMSCopy gives a server-side copy, so reading it never touches the Bukkit stack.
		net.minecraft.server.v1_12_R1.ItemStack item = CraftItemStack.asNMSCopy(stack);
		return item.getItem().b(item);
	}

	@Override
	public String getEnchantmentName(Enchantment enchantment) {
		net.minecraft.server.v1_12_R1.Enchantment nmsEnchant = CraftEnchantment.getRaw(enchantment);
		// Falls back to Bukkit's getName when getRaw finds no server enchantment for this one.
		return nmsEnchant != null ? LocaleI18n.get(nmsEnchant.a()) : enchantment.getName();
	}

	@Override
	public ItemStack asBukkitCopy(Object item) {
		// Precondition: item must be a v1_12_R1 server ItemStack, or the cast throws
		// ClassCastException.
		return CraftItemStack.asBukkitCopy((net.minecraft.server.v1_12_R1.ItemStack) item);
	}

	@Override
	public ItemStack checkTranslateBox(ItemStack item, Lang lang) {
		// Works on a copy, so the caller's item is never modified; null means "keep the original".
		net.minecraft.server.v1_12_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(item);
		NBTTagCompound tag = itemStack.getTag();
		if (tag == null) {
			return null;
		}
		try {
			boolean change = false;
			// Type 10 selects compound entries; a missing BlockEntityTag or Items gives an empty
			// list, so the loop does nothing and null is returned.
			for (NBTBase base : tag.getCompound("BlockEntityTag").getList("Items", 10).list) {
				NBTTagCompound display = ((NBTTagCompound) base).getCompound("tag").getCompound("display");
				String displayName = display.getString("Name");
				if (LocaleUtils.islocalizedString(displayName)) {
					String message = LocaleUtils.localizeString(displayName, lang);
					// Keeps only the text before the first "::", newline or carriage return, e.g.
					// "Chest::lore" becomes "Chest".
					display.setString("Name", message.split("(::|\n|\r)")[0]);
					change = true;
				}
			}
			if (!change) {
				return null;
			}
			itemStack.setTag(tag);
			return CraftItemStack.asCraftMirror(itemStack);
		} catch (Exception e) {
			log.info("NMS 1.12 ошибка локализации шалкера");
			return null;
		}
	}
}
