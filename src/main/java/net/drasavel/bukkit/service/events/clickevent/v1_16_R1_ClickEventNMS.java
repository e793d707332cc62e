/*
 * Compares player heads by the skin on their owner profile; Spring creates this component only
 * under the v1_16_R1 profile.
 */
package net.drasavel.bukkit.service.events.clickevent;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.Objects;

import lombok.SneakyThrows;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_16_R1")
@Component
public class v1_16_R1_ClickEventNMS implements ClickEventNMS {

    @Override
    public boolean equalsSkullOwner(ItemStack item1, ItemStack item2) {
        // Two items with no skin, such as non-heads or heads without a profile, both give null and
        // so count as equal.
        return Objects.equals(getSkin(item1), getSkin(item2));
    }

    /**
     * The skin (textures value) of the head's owner profile; null for other items and heads without
     * a profile.
     */
    @SneakyThrows
    private String getSkin(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof SkullMeta)) return null;
        // Reads the private profile field of the skull meta by reflection, forcing access;
        // SneakyThrows lets a failed read escape unchecked.
        GameProfile profile = (GameProfile) FieldUtils.readDeclaredField(meta, "profile", true);
        if (profile == null) return null;
        // Uses the first textures property value; with no such property the result is null.
        return profile.getProperties().get("textures").stream().findFirst().map(Property::getValue).orElse(null);
    }
}
