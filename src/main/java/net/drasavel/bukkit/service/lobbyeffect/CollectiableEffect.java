/*
 * Represents one selectable lobby effect: an effect type paired with the pack it belongs to, plus
 * the icon, permission and display name derived from them. Use depends on the player holding the
 * pack-scoped permission. Activation fetches the player's effect state, switches the effect and
 * reloads the "lobby_effect" GUI so the menu reflects the change. The id and craft map are set
 * from outside after construction.
 */
package net.drasavel.bukkit.service.lobbyeffect;

import java.util.Map;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.collectiables.Collectiable;
import net.drasavel.bukkit.service.collectiables.CollectiablePack;
import net.drasavel.bukkit.service.effect.MyEffectType;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class CollectiableEffect implements Collectiable {

    private final String key;
    private final ItemStack icon;
    private final MyEffectType effectType;
    private final String perm;
    private final CollectiablePackEffects pack;
    /**
     * Stays -1 until cacheId stores an id; getSavedId returns whatever was stored.
     */
    private int id = -1;
    /**
     * Null until setCraft is called, so getCraft returns null before then.
     */
    private Map<Collectiable, Integer> craft;

    /**
     * The collectiable key is the effect type name. The permission joins the pack key and that
     * name, so pack key "p" with type T needs "drasavel.hub.p.T".
     */
    CollectiableEffect(ItemStack icon, MyEffectType effectType, CollectiablePackEffects pack) {
        this.pack = pack;
        this.key = effectType.name();
        this.icon = icon;
        this.effectType = effectType;
        this.perm = "drasavel.hub." + pack.getKey() + "." + effectType.name();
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
        // Both steps run inside the callback, so the GUI reload sees the updated selection; true
        // asks setActiveEffect to announce the chosen effect.
        HubEffectPlayer.get(session, hubEffectPlayer -> {
            hubEffectPlayer.setActiveEffect(this,true);
            LobbyEffectService.getInstance().getGuiService().reloadGui(session,"lobby_effect");
        });
    }

    @Override
    public String getTextGuiInCollectiableGui(Lang lang) {
        return getName(lang);
    }

    @Override
    public String getCauseIfNotUse(Lang lang) {
        return Message.getTranslation("для_legend", lang);
    }

    @Override
    public String getName(Lang lang) {
        // The pack name comes first, so a pack named "Fire" and an effect translated as "Ring"
        // give "Fire: Ring"; the effect's translation key ends with the effect type name.
        return pack.getName(lang) + ": " + Message.getTranslation("название_эффекта_" + effectType.name(), lang);
    }

    public CollectiablePackEffects getPackEffect() {
        return pack;
    }

}
