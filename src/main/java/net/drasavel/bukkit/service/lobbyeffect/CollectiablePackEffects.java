/*
 * Holds one pack of lobby effects: its key, icon, menu slot and GUI key, plus an effect list
 * filled in later through setEffects. The key builds the translation keys for the name and
 * description, and the packs-menu text puts them on two lines. The same list backs both the typed
 * getEffects and the generic getCollectiables.
 */
package net.drasavel.bukkit.service.lobbyeffect;

import java.util.List;

import net.drasavel.bukkit.service.collectiables.Collectiable;
import net.drasavel.bukkit.service.collectiables.CollectiablePack;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.inventory.ItemStack;

class CollectiablePackEffects implements CollectiablePack {

    private final String key;
    /**
     * Null until setEffects runs, so getEffects, getCollectiables and the page count of the pack
     * menu all need it set first.
     */
    private List effects;
    private final int x;
    private final int y;
    private final ItemStack icon;
    private int id = -1;
    private final String keyGui;

    CollectiablePackEffects(String key, ItemStack icon, int x, int y, String keyGui) {
        this.key = key;
        this.x = x;
        this.y = y;
        this.icon = icon;
        this.keyGui = keyGui;
    }

    List<CollectiableEffect> getEffects() {
        return effects;
    }

    void setEffects(List<CollectiableEffect> effects) {
        this.effects = effects;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    @Override
    public String getName(Lang lang) {
        return Message.getTranslation("название_категории_эффектов_" + key, lang);
    }

    @Override
    public List<Collectiable> getCollectiables() {
        return effects;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void saveId(int id) {
        this.id = id;
    }

    @Override
    public int getSavedId() {
        return id;
    }

    @Override
    public ItemStack getIconGuiInPacksGui() {
        // Returns a copy, so callers can change the item without altering the stored icon.
        return icon.clone();
    }

    String getDesc(Lang lang) {
        return Message.getTranslation("описание_категории_эффектов_" + key, lang);
    }

    @Override
    public String getTextGuiInPacksGui(Lang lang) {
        return getName(lang) + "\n" + getDesc(lang);
    }

    @Override
    public String getNamePrefix(Lang lang) {
        // Swaps every "§a" colour code in the name for "§7", so "§aFire" becomes "§7Fire".
        return StringUtils.replace(getName(lang), "§a", "§7");
    }

    @Override
    public String getKeyGui() {
        return keyGui;
    }
}
