package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.HashMap;
import java.util.Map;

import net.drasavel.core.api.Lang;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Slot arithmetic of the menus. Columns (x) and rows (y) count from 1, slots from 0, e.g. x 1, y 2
 * is slot 9 in a chest.
 */
public final class GuiUtils {

    /**
     * Slot of a chest-width (9) menu.
     */
    public static int getPosByCord(int x, int y) {
        return (y - 1) * 9 + (x - 1);
    }

    /**
     * Slot of a menu of the given slot count and width; a cell outside the menu throws.
     */
    public static int getPos(int size, int width, int x, int y) {
        int pos = (y - 1) * width + (x - 1);
        if (x < 1 || x > width || pos < 0 || pos >= size) {
            throw new IndexOutOfBoundsException("Ячейка x=" + x + ", y=" + y + " вне меню размера " + size);
        }
        return pos;
    }

    /**
     * The cell {x, y} of the index-th slot, e.g. index 10 with width 9 gives {2, 2}.
     */
    public static int[] getPos(int index, int width) {
        return new int[]{index % width + 1, index / width + 1};
    }

    public static int getXByPos(int pos) {
        return pos % 9 + 1;
    }

    public static int getYByPos(int pos) {
        return pos / 9 + 1;
    }

    /**
     * Puts a copy of the item into every slot.
     */
    public static void fillInventory(Inventory inventory, ItemStack item) {
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, item.clone());
        }
    }

    /**
     * Appends the page number to every title when there is more than one page, e.g. page 0 of 3
     * gives "Title 1/3". A title is shortened so that the number fits into the 32 characters a
     * menu title may have.
     */
    public static HashMap<Lang, String> constructTitleWithPageNumber(Map<Lang, String> titles, int page, int countPage) {
        HashMap<Lang, String> result = new HashMap<>();
        titles.forEach((lang, title) -> {
            if (countPage > 1) {
                String number = " " + (page + 1) + "/" + countPage;
                title = (title.length() + number.length() > 32 ? title.substring(0, 32 - number.length()) : title) + number;
            }
            result.put(lang, title);
        });
        return result;
    }

    private GuiUtils() {
    }
}
