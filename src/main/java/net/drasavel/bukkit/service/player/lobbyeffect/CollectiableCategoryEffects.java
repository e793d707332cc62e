/*
 * Supplies the lobby-effect category to the collectibles system: a translated label and name for
 * the main collectibles menu, a firework icon, the fixed GUI key "lobby_effect", and the packs
 * given at construction. The list is stored as passed, not copied, so later changes the caller
 * makes to it show up in getPacks.
 */
package net.drasavel.bukkit.service.player.lobbyeffect;

import java.util.List;

import net.drasavel.bukkit.service.player.collectiables.CollectiableCategory;
import net.drasavel.bukkit.service.player.collectiables.CollectiablePack;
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
        // A new ItemStack is built on every call, so a caller can change the returned icon without
        // affecting other callers.
        return new ItemStack(MaterialUtils.getMaterial("FIREWORK"));
    }

    @Override
    public String getKeyGui() {
        return "lobby_effect";
    }
}
