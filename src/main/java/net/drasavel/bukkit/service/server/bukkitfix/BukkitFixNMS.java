/*
 * Declares the server-version-specific operations, marked @VersionDependent, that BukkitFixService
 * reaches through an injected implementation; here only replaceEntityTrackerWeakHashMap is called,
 * once per joining player.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import java.util.regex.Pattern;

import net.drasavel.bukkit.api.VersionDependent;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@VersionDependent
public interface BukkitFixNMS {
    public Object fixAndToNMS(BaseComponent[] baseComponents);
    public Class<Object> getClassIChatBaseComponent();
    public boolean hasTag(ItemStack item, String tag);
    public ItemStack checkFix(ItemStack item, Pattern pattern);

    public void replaceEntityTrackerWeakHashMap(Player player);
}
