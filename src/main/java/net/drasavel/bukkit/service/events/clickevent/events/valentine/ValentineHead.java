/*
 * A head the player can pick in the event GUI, holding a skull item built from a raw texture value
 * or from a skin looked up by name. activate() puts the head in the hotbar as a mask in slot 6,
 * hiding any earlier mask. The first time, it also adds a prize head in slot 5 naming the quest's
 * current aim and selects it. In every case it marks the session as playing.
 */
package net.drasavel.bukkit.service.events.clickevent.events.valentine;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.ClickEventService;
import net.drasavel.bukkit.service.events.clickevent.Head;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.player.hotitem.defaulthotitems.HotItemNone;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Skin;

import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

class ValentineHead implements Head {

    private final ItemStack head;

    private final String name;

    ValentineHead(String name, String value) {
        this.name = name;
        this.head = ItemStackUtils.createSkinSkullByValue(value);
    }

    ValentineHead(String name) {
        this.name = name;
        Skin skin = ClickEventService.getInstance().getSkinService().getSkin(name);
        // The skull is built from the skin service's texture value for that name.
        this.head = ItemStackUtils.createSkinSkullByValue(skin.getValue());
    }

    @Override
    public ItemStack getHead() {
        // Returns a copy, so changes to the returned item leave the stored skull untouched.
        return head.clone();
    }

    @Override
    public String getSkinName() {
        return name;
    }

    @Override
    public String getDescInGui(Lang lang) {
        // The name goes into the "%name%" placeholder of the translated text.
        return Message.getTranslation("clickevent_голова", lang, "%name%", getSkinName());
    }

    @Override
    public void activate(Session session) {
        HotItem old = (HotItem) session.getMetadata("clickevent_head");
        // Everything except setting the playing flag runs only while the session has no
        // "clickevent_head" metadata.
        if (old == null) {
            // Даём игроку голову и активируем его.
            ValentineQuest quest = (ValentineQuest) session.getMetadata("newyear_quest");
            session.sendTranslation("valentine.участник_конкурса");
            session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1F, 0.7F);
            session.getPlayer().closeInventory();
            HotBar hotBar = session.getHotBar();
            // A mask from an earlier activation is hidden before the new one replaces it in the
            // metadata.
            if (session.hasMetadata("clickevent_маска")) {
                HotItem item = session.getMetadata("clickevent_маска", HotItem.class);
                item.hide();
            }
            session.setMetadata("clickevent_маска", hotBar.addItem(
                    new HotItemNone(hotBar, head.clone(),
                            Message.getTranslation("newyearevent_шапка", session.getLang(), "{name}", getSkinName()), 6)));
            // The prize is added at most once per session. It needs a current quest aim and at
            // least one prize head; passing null allows any prize head.
            if (!session.hasMetadata("clickevent_подарок")) {
                ItemStack headPlayer = ((ValentineEvent) ClickEventService.getInstance().getCurrentEvent()).getPrizeHead(null);
                if (quest.getCurrentAim() != null && headPlayer != null) {
                    session.setMetadata("clickevent_подарок",
                            hotBar.addItem(new HotItemNone(hotBar, headPlayer,
                                    Message.getTranslation("newyear_подарок", session.getLang(), "{name}", quest.getCurrentAim().getPlayer().getDisplayName()), 5))
                                    .selectHotBar());
                }
            }
        }
        // Set on every call, whichever branch ran.
        session.setMetadata("clickevent_playing", true);
    }

}
