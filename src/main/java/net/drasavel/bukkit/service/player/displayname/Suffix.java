package net.drasavel.bukkit.service.player.displayname;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.bukkit.inventory.ItemStack;

/**
 * One row of the `suffixes` table with the icon shown in the suffix menu. Suffixes are equal by id,
 * so a player's list still finds a suffix after the table is loaded again.
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
public class Suffix {
    private final int id;
    private final String suffix;
    private final ItemStack icon;
}
