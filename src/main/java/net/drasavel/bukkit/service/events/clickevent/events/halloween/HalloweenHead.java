/*
 * Defines a head a player can pick in the event GUI. Activating it puts a copy on the player's
 * helmet, replaces the player's event hot-bar item with one showing the head, and marks the player
 * as playing so their clicks count. The skull is built once in the constructor, either from a raw
 * skin value or from a skin looked up by name. getHead returns clones, so callers never get the
 * stored item itself.
 */
package net.drasavel.bukkit.service.events.clickevent.events.halloween;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.ClickEventService;
import net.drasavel.bukkit.service.events.clickevent.Head;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.player.hotitem.defaulthotitems.HotItemCommand;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Skin;

import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

class HalloweenHead implements Head {

    private final ItemStack head;
    private final String name;

    @Deprecated
    HalloweenHead(String name, String value) {
        this.name = name;
        this.head = ItemStackUtils.createSkinSkullByValue(value);
    }

    HalloweenHead(String name) {
        this.name = name;
        Skin skin = ClickEventService.getInstance().getSkinService().getSkin(name);
        this.head = ItemStackUtils.createSkinSkullByValue(skin.getValue());
    }

    @Override
    public ItemStack getHead() {
        return head.clone();
    }

    @Override
    public String getSkinName() {
        return name;
    }

    @Override
    public String getDescInGui(Lang lang) {
        return Message.getTranslation("clickevent_голова", lang, "%name%", getSkinName());
    }

    @Override
    public void activate(Session session) {
        ItemStack headPlayer = head.clone();
        HotBar hotBar = session.getHotBar();
        // The previous event item, whether the lantern from HalloweenSession or an earlier head,
        // is removed first so only one stays in the hot bar.
        HotItem old = session.getMetadata("clickevent.activeItem");
        if (old != null) {
            hotBar.removeHotItem(old);
        }

        // The book and reward sound appear only on the first activation; activating again while
        // playing only swaps the helmet and the item.
        boolean isNotPlaying = session.getMetadata("clickevent_playing") == null;
        if (isNotPlaying) {
            session.getPlayer().closeInventory();
            PlayerUtils.sendSoundMegaReward(session.getPlayer());
            PlayerUtils.openBook(session, Message.getTranslation("участник_halloween", session.getLang()));
        }
        session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
        session.getPlayer().getInventory().setHelmet(ItemStackUtils.setText(headPlayer, getDescInGui(session.getLang())));
        session.setMetadata("clickevent_playing", true);
        // The returned item is stored under the key so the next activate call can remove it.
        session.setMetadata("clickevent.activeItem", session.getHotBar().addItem(new HotItemCommand(session.getHotBar(), headPlayer, Message.getTranslation("main_item_halloween", session.getLang()), 7, "/event")));
    }
}
