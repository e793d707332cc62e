/*
 * Groups lobby effects into a pack shown as one button in the effects menu. Its key builds the
 * translation keys for the pack's name and description, x and y place its button, and the icon and
 * an id slot complete it. The effect list is null until setEffects runs, and both getEffects and
 * getCollectiables return that same stored list.
 */
package net.drasavel.bukkit.service.player.lobbyeffect;

import java.util.List;

import net.drasavel.bukkit.service.player.collectiables.Collectiable;
import net.drasavel.bukkit.service.player.collectiables.CollectiablePack;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.inventory.ItemStack;

class CollectiablePackEffects implements CollectiablePack {

    private final String key;
    /**
     * Raw type, so the one list can be returned both as List<CollectiableEffect> and as
     * List<Collectiable> without copying.
     */
    private List effects;
    private final int x, y;
    private final ItemStack icon;
    /**
     * Stays -1 until saveId stores a value.
     */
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
        // Returns a clone, so changes the caller makes to the item never reach the stored icon.
        return icon.clone();
    }

    String getDesc(Lang lang) {
        return Message.getTranslation("описание_категории_эффектов_" + key, lang);
    }

    @Override
    public String getTextGuiInPacksGui(Lang lang) {
        // Name and description are joined on separate lines.
        return getName(lang) + "\n" + getDesc(lang);
    }

    @Override
    public String getNamePrefix(Lang lang) {
        // Replaces every "§a" formatting code with "§7"; for example "§aFire" becomes "§7Fire". A
        // name without "§a" is returned unchanged.
        return StringUtils.replace(getName(lang), "§a", "§7");
    }

    @Override
    public String getKeyGui() {
        return keyGui;
    }
}
