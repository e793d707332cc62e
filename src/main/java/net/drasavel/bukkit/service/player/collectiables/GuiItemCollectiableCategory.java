/*
 * Main-menu slot for one category that opens the category's menu on click. For each pack it lists
 * how many distinct collectibles the player holds against the pack's total, coloured and as a
 * percentage.
 */
package net.drasavel.bukkit.service.player.collectiables;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.util.ColorUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.util.MathUtils;

import org.bukkit.event.inventory.InventoryClickEvent;

class GuiItemCollectiableCategory extends GuiItem implements CollectiableReloader {

    private final CollectiableCategory category;

    GuiItemCollectiableCategory(IndividualGuiMenu individualGuiMenu, int x, int y, CollectiableCategory category) {
        super(individualGuiMenu, x, y, category.getIconGuiInMainGui());
        this.category = category;
        reload();
    }

    @Override
    public void click(InventoryClickEvent event) {
        CollectiableService.getInstance().getGuiService().openGui(getSession(), category.getKeyGui());
    }

    @Override
    public boolean isPut(Collectiable collectiable) {
        // A change to any collectible from one of this category's packs redraws the per-pack
        // summary.
        return category.getPacks().contains(collectiable.getPack());
    }

    @Override
    public void reload() {
        Lang lang = getSession().getLang();
        StringBuilder text = new StringBuilder(category.getTextGuiItemInMainGui(lang));
        text.append("\n \n");

        CollectiableService.getInstance().getMetadata(getSession(), data -> {
            for (CollectiablePack pack : category.getPacks()) {
                // The count comes from the per-pack distinct counts, so five copies of one item
                // count once. Holding 3 of a 12-item pack passes count 3 and max 12.
                Integer count = data.getCountCollectiableInPack(pack);
                int max = pack.getCollectiables().size();
                text.append(pack.getNamePrefix(lang)).append(": ")
                        .append(ColorUtils.getColoredValue(count, max)).append(" §8(").append(MathUtils.getPercent(count, max)).append("%)\n");
            }
            setText(text.toString());
        });
    }
}
