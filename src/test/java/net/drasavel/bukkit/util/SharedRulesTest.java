/*
 * Checks shared Bukkit helpers against a running host. A location, and an item with a coloured
 * name and lore, must come back equal after a round trip through the saved text of BukkitConfig.
 * Legacy material names must resolve to current materials, or to null. Durations must format in
 * Russian units from days down to milliseconds. Each test starts the host itself before it touches
 * Bukkit.
 */
package net.drasavel.bukkit.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.drasavel.bukkit.Host;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.core.api.Lang;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class SharedRulesTest {

    @Test
    void bukkitConfigKeepsLocationsAndItemsThroughItsText() {
        Host.start();
        // Takes the first loaded world, so the host must have loaded at least one. Yaw 90 and
        // pitch 10 are set because Location.equals compares them too, so the round trip has to
        // keep the rotation.
        Location spawn = new Location(Bukkit.getWorlds().get(0), 1.5, 64, -3.5, 90, 10);
        ItemStack item = new ItemStack(Material.DIAMOND_SWORD, 2);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§bМеч");
        meta.setLore(List.of("§7первая", "§7вторая"));
        item.setItemMeta(meta);

        BukkitConfig config = new BukkitConfig("");
        config.set("spawn", spawn);
        config.set("reward", item);
        // Parses a fresh config from the saved text, so the asserts see only what serialisation
        // wrote and not objects still held in memory.
        BukkitConfig again = new BukkitConfig(config.saveToString());

        assertEquals(spawn, again.getLocation("spawn"));
        ItemStack read = again.getItemStack("reward");
        assertEquals(Material.DIAMOND_SWORD, read.getType());
        assertEquals(2, read.getAmount());
        assertEquals("§bМеч", read.getItemMeta().getDisplayName());
        assertEquals(List.of("§7первая", "§7вторая"), read.getItemMeta().getLore());
    }

    @Test
    void legacyMaterialNamesMapToTheirCurrentMaterials() {
        Host.start();
        assertEquals(Material.WHITE_WOOL, MaterialUtils.getMaterial("WOOL"));
        assertEquals(Material.CRAFTING_TABLE, MaterialUtils.getMaterial("WORKBENCH"));
        assertEquals(Material.STONE, MaterialUtils.getMaterial("STONE"));
        // An unknown name gives null here rather than an exception.
        assertNull(MaterialUtils.getMaterial("NO_SUCH_THING"));
    }

    @Test
    void timeIsShownInTheLargestUnitsDownToSeconds() {
        Host.start();
        // 3700 s splits into 3600 + 60 + 40, which is 1 hour, 1 minute and 40 seconds.
        assertEquals("1 ч. 1 мин. 40 сек.", TimeUtils.displaySecond(3700, Lang.RU));
        // Zero still prints the seconds unit rather than an empty string.
        assertEquals("0 сек.", TimeUtils.displaySecond(0, Lang.RU));
        // 65230 ms splits into 60000 + 5000 + 230, which is 1 minute, 5 seconds and 230 ms.
        assertEquals("1 мин. 5 сек. 230 мс", TimeUtils.displayMillisec(65230, Lang.RU));
        // 26 hours in milliseconds is 1 day plus 2 hours. The value is negative, and the expected
        // text ends in "назад".
        assertEquals("1 д. 2 ч. назад", TimeUtils.display(-(26 * 3600_000L), Lang.RU, true, true, true, true, false));
    }
}
