/*
 * A head a player can pick in the event GUI, which holds a skull item built from a texture value
 * that is either given directly or looked up by skin name. When no "clickevent_head" metadata
 * exists, activating it announces that the player has joined, plays a sound, closes the inventory
 * and puts the head in the hotbar as a hat. If the player has no gift yet and the quest has a
 * target, it also adds a prize head gift in slot 7 and selects it. It always marks the session as
 * playing, which NewYearQuest checks before it hands out or refreshes gifts.
 */
package net.drasavel.bukkit.service.events.clickevent.events.newyear;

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

class NewYearHead implements Head {

    private final ItemStack head;
    private final String name;

    NewYearHead(String name, String value)
    {
        this.name  = name;
        this.head = ItemStackUtils.createSkinSkullByValue(value);
    }

    NewYearHead(String name)
    {
        this.name = name;
        Skin skin = ClickEventService.getInstance().getSkinService().getSkin(name);
        // Depends on the skin service returning a skin for this name.
        this.head = ItemStackUtils.createSkinSkullByValue(skin.getValue());
    }

    @Override
    public ItemStack getHead() {
        // Returns a copy, so callers cannot change the stored item.
        return head.clone();
    }

    @Override
    public String getSkinName() {
        return this.name;
    }

    @Override
    public String getDescInGui(Lang lang) {
        return Message.getTranslation("clickevent_голова", lang,
                "%name%", getSkinName());
    }

    @Override
    public void activate(Session session) {
        // The setup below runs only when this metadata is absent; the "clickevent_playing" flag is
        // set either way.
        HotItem old = (HotItem) session.getMetadata("clickevent_head");
        if(old==null) {
            NewYearQuest quest = (NewYearQuest) session.getMetadata("newyear_quest");
            session.sendTranslation("valentine.участник_конкурса");
            session.getPlayer().playSound(session.getPlayer().getLocation(),
                    Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.7f);

            session.getPlayer().closeInventory();

            HotBar hotBar = session.getHotBar();

            // Hides the previously chosen hat, so picking another head replaces it instead of
            // adding a second one.
            if (session.hasMetadata("clickevent_маска")) {
                HotItem item = session.getMetadata("clickevent_маска", HotItem.class);
                item.hide();
            }

            session.setMetadata("clickevent_маска", hotBar.addItem(
                    new HotItemNone(hotBar, head.clone(),
                            Message.getTranslation("newyearevent_шапка",
                                    session.getLang(), "{name}", getSkinName()),
                            session.getPlayer().getInventory().getSize() - 2
                    )
            ));

            if (!session.hasMetadata("clickevent_подарок")) {
                // Passing null means any prize head can be picked, since the player has no earlier
                // gift to differ from.
                ItemStack headPlayer = ((NewYearEvent) ClickEventService.getInstance().getCurrentEvent()).getPrizeHead(null);

                // With no target, or no prize heads configured, no gift is added; the timer or a
                // later target update can add one.
                if (quest.getCurrentAim() != null && headPlayer != null)
                    session.setMetadata("clickevent_подарок", hotBar.addItem(
                            new HotItemNone(hotBar, headPlayer,
                                    Message.getTranslation("newyear_подарок",
                                            session.getLang(), "{name}", quest.getCurrentAim().getPlayer().getDisplayName()),
                                    7)).selectHotBar());
            }
        }

        // Lets updateCurrentAim place gift items for this session and lets sendValentinka accept
        // the player's gifts.
        session.setMetadata("clickevent_playing", true);

    }

}
