/*
 * Represents one lobby effect entry: the effect type it plays, its icon, its pack and a permission
 * string built once in the constructor. canUse checks that permission on the player. activate gets
 * the player's HubEffectPlayer through HubEffectPlayer.get, makes this entry the active one with a
 * chat message, then reloads the "lobby_effect" GUI so the menu shows the new state. Display names
 * join the pack's translated name with a translation keyed by the effect type's name.
 */
package net.drasavel.bukkit.service.player.lobbyeffect;

import java.util.Map;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.bukkit.service.player.collectiables.Collectiable;
import net.drasavel.bukkit.service.player.collectiables.CollectiablePack;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

/**
 * One selectable lobby effect. It is identified by its config key and unlocked by a permission
 * built from its pack key.
 */
public class CollectiableEffect implements Collectiable {
    private final String key;
    private final ItemStack icon;
    private final MyEffectType effectType;
    private final String perm;
    private final CollectiablePackEffects pack;
    /**
     * Stays -1 until cacheId stores a value.
     */
    private int id = -1;
    /**
     * Null until setCraft is called; getCraft returns it as stored.
     */
    private Map<Collectiable, Integer> craft;

    CollectiableEffect(ItemStack icon, String key, MyEffectType effectType, CollectiablePackEffects pack) {
        this.pack = pack;
        this.key = key;
        this.icon = icon;
        this.effectType = effectType;
        // With pack key "fire" and key FLAME this gives "drasavel.hub.fire.FLAME", so each pack
        // and key pair needs its own permission node.
        this.perm = "drasavel.hub." + pack.getKey() + "." + key;
    }
    String getPerm() {
        return perm;
    }

    MyEffectType getEffectType() {
        return effectType;
    }

    @Override
    public boolean canUse(Session session) {
        return session.getPlayer().hasPermission(perm);
    }

    @Override
    public Map<Collectiable, Integer> getCraft() {
        return craft;
    }

    public void setCraft(Map<Collectiable, Integer> craft) {
        this.craft = craft;
    }

    @Override
    public ItemStack getIconGuiInCollectiableGui() {
        return icon;
    }

    @Override
    public String getCollectiableKey() {
        return key;
    }

    @Override
    public CollectiablePack getPack() {
        return pack;
    }

    @Override
    public void cacheId(int id) {
        this.id = id;
    }

    @Override
    public int getSavedId() {
        return id;
    }

    @Override
    public void activate(Session session) {
        HubEffectPlayer.get(session, hubEffectPlayer -> {
            // When this entry is already active, setActiveEffect stops it instead, so activating
            // the same effect twice toggles it off.
            hubEffectPlayer.setActiveEffect(this, true);
            LobbyEffectService.getInstance().getGuiService().reloadGui(session, "lobby_effect");
        });
    }

    @Override
    public String getTextGuiInCollectiableGui(Lang lang) {
        return getName(lang);
    }

    @Override
    public String getCauseIfNotUse(Lang lang) {
        // The same translated reason is returned for every effect, whatever its pack.
        return Message.getTranslation("для_legend", lang);
    }

    @Override
    public String getName(Lang lang) {
        // For effect type FLAME the second part is looked up under the fixed prefix followed by
        // "FLAME", giving "<pack name>: <effect name>".
        return pack.getName(lang) + ": " + Message.getTranslation("название_эффекта_" + effectType.name(), lang);
    }

    public CollectiablePackEffects getPackEffect() {
        return pack;
    }
}
