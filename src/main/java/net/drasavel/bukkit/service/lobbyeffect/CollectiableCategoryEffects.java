/*
 * Describes the lobby-effect category for the main collectiables menu. Its label and name are
 * translations, and its packs are the list given at construction. The GUI key "lobby_effect" is
 * the same key that other classes here use to reload and return to the effects menu.
 */
package net.drasavel.bukkit.service.lobbyeffect;

import java.util.List;

import net.drasavel.bukkit.service.collectiables.CollectiableCategory;
import net.drasavel.bukkit.service.collectiables.CollectiablePack;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

class CollectiableCategoryEffects implements CollectiableCategory {

    private final List<CollectiablePack> packs;

    CollectiableCategoryEffects(List<CollectiablePack> packs) {
        this.packs = packs;
    }

    @Override
    public String getTextGuiItemInMainGui(Lang lang) {
        return Message.getTranslation("гуи_предмет_эффекты", lang);
    }

    @Override
    public String getName(Lang lang) {
        return Message.getTranslation("улучшений_эффекты", lang);
    }

    @Override
    public List<CollectiablePack> getPacks() {
        return packs;
    }

    @Override
    public ItemStack getIconGuiInMainGui() {
        // Builds a new stack on each call, so each caller gets its own item.
        return new ItemStack(MaterialUtils.getMaterial("FIREWORK"));
    }

    @Override
    public String getKeyGui() {
        return "lobby_effect";
    }

}
