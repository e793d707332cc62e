/*
 * A hot-bar item that cycles the player's hide stage on each click. It advances to the next
 * PlayerHiderStage and updates its own label and icon. It then stores the stage in session
 * metadata under "playerhider_stage" and asks PlayerHiderService to reapply visibility.
 */
package net.drasavel.bukkit.service.player.playerhider;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.utils.myevents.SessionInteractMyEvent;

import org.bukkit.inventory.ItemStack;

public class HotItemHidePlayer extends HotItem {

    private PlayerHiderStage currentStage;
    /**
     * Read when the item is built, so PlayerHiderService's afterConfigReload must already have set
     * the instance.
     */
    private final PlayerHiderService playerHiderService = PlayerHiderService.getInstance();

    HotItemHidePlayer(Session session, HotBar hotBar, int slot, PlayerHiderStage stage) {
        super(hotBar, stage.getIcon(), stage.getDisplayName(session.getLang()), slot);
        currentStage = stage;
    }

    @Override
    public void click(SessionInteractMyEvent e) {
        Session session = getSession();

        PlayerHiderStage stage = currentStage.next();
        setText(stage.getDisplayName(session.getLang()));
        setItem(new ItemStack(stage.getIcon()));
        currentStage = stage;
        // Must be set before updateVisibility, which reads the stage from session metadata rather
        // than from this item.
        session.setMetadata("playerhider_stage", currentStage);
        playerHiderService.updateVisibility(session);
    }

}
