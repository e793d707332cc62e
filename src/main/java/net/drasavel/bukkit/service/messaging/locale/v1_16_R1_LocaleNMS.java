/*
 * Spring component, active only under the v1_16_R1 profile, that implements LocaleNMS for the 1.16
 * server classes. Every lookup goes through the current LocaleLanguage instance. After
 * injectLocaleLanguage swaps that instance, getLocale, getItemName and getEnchantmentName all
 * resolve keys through the injected map. checkTranslateBox rewrites the names of the items in a
 * block item's BlockEntityTag and returns null when nothing changed.
 */
package net.drasavel.bukkit.service.messaging.locale;

import java.util.logging.Logger;

import net.drasavel.core.api.Lang;
import net.drasavel.core.util.MyObject;
import net.minecraft.server.v1_16_R1.LocaleLanguage;
import net.minecraft.server.v1_16_R1.NBTBase;
import net.minecraft.server.v1_16_R1.NBTTagCompound;

import org.bukkit.craftbukkit.v1_16_R1.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Реализация для версии 1.16
 */
@Profile("v1_16_R1")
@Component
public class v1_16_R1_LocaleNMS implements LocaleNMS {

	private static final Logger log = Logger.getLogger(v1_16_R1_LocaleNMS.class.getName());

	@Override
	public String getLocale(String localeKey) {
		// Resolves through whatever LocaleLanguage instance is installed, including one set by
		// injectLocaleLanguage.
		return LocaleLanguage.getInstance().translateKey(localeKey);
	}

	@Override
	public void injectLocaleLanguage(MapInjector mapInjector) {
		// The anonymous subclass answers every lookup from mapInjector alone: a(s) returns the
		// mapped value or the key itself, b(s) checks presence, and a(s, b) returns s unchanged.
		LocaleLanguage localeLanguage = new LocaleLanguage() {
			@Override
			public String a(String s) {
				return mapInjector.getOrDefault(s, s);
			}

			@Override
			public boolean b(String s) {
				return mapInjector.containsKey(s);
			}

			@Override
			public String a(String s, boolean b) {
				return s;
			}
		};
		// Replaces field d of LocaleLanguage through MyObject reflection, so the instance above is
		// then in use.
		MyObject.wrap(LocaleLanguage.class).setField("d", localeLanguage);
	}

	@Override
	public String getItemName(ItemStack stack) {
		net.minecraft.server.v1_16_R1.ItemStack item = CraftItemStack.asNMSCopy(stack);
		// Translates the key from getName, so the result follows the injected map once one is set.
		return LocaleLanguage.getInstance().translateKey(item.getItem().getName());
	}

	@Override
	public String getEnchantmentName(Enchantment enchantment) {
		net.minecraft.server.v1_16_R1.Enchantment nmsEnchant = CraftEnchantment.getRaw(enchantment);
		// Goes through getLocale; an enchantment that getRaw cannot resolve uses Bukkit's getName
		// instead.
		return nmsEnchant != null ? getLocale(nmsEnchant.g()) : enchantment.getName();
	}

	@Override
	public ItemStack asBukkitCopy(Object item) {
		// Precondition: item must be a v1_16_R1 server ItemStack, or the cast fails.
		return CraftItemStack.asBukkitCopy((net.minecraft.server.v1_16_R1.ItemStack) item);
	}

	@Override
	public ItemStack checkTranslateBox(ItemStack item, Lang lang) {
		net.minecraft.server.v1_16_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(item);
		// A stack without NBT has nothing to translate, so null tells the caller to keep the
		// original.
		NBTTagCompound tag = itemStack.getTag();
		if (tag == null) {
			return null;
		}
		try {
			boolean change = false;
			// List type 10 means compound entries; if BlockEntityTag or Items is absent, the list
			// is empty and null follows.
			for (NBTBase base : tag.getCompound("BlockEntityTag").getList("Items", 10)) {
				NBTTagCompound display = ((NBTTagCompound) base).getCompound("tag").getCompound("display");
				String displayName = display.getString("Name");
				if (LocaleUtils.islocalizedString(displayName)) {
					String message = LocaleUtils.localizeString(displayName, lang);
					// Keeps the text before the first "::", newline or carriage return:
					// "Box::line" becomes "Box".
					display.setString("Name", message.split("(::|\n|\r)")[0]);
					change = true;
				}
			}
			if (!change) {
				return null;
			}
			itemStack.setTag(tag);
			// asCraftMirror wraps the changed copy instead of copying it again.
			return CraftItemStack.asCraftMirror(itemStack);
		} catch (Exception e) {
			log.info("NMS 1.16 ошибка локализации шалкера");
			return null;
		}
	}
}
