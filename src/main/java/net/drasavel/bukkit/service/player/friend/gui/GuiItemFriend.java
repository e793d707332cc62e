/*
 * A slot in the friends list for one friend id. It shows a loading item at once, then an async
 * task swaps in the friend's skin head and display name. When the friend has a server entry in
 * Redis, it also adds an online line naming that server. Clicking stores the id as the session's
 * "friend" metadata and opens the single friend view, which reads it.
 */
package net.drasavel.bukkit.service.player.friend.gui;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.player.friend.FriendService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Skin;
import net.drasavel.core.api.SkinService;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemFriend extends GuiItem {
    private final int friend;
    public GuiItemFriend(GuiMenu guiMenu, int pos, int friend) {
        // Placeholder shown until the async task replaces it with the head.
        super(guiMenu, pos, new ItemStack(MaterialUtils.getMaterial("INK_SACK"), 1, (short)3), "lang:item.loading");
        this.friend = friend;
        SkinService skinService = FriendService.getInstance().getSkinService();
        AsyncScheduler.run(() -> {
            Skin skin = skinService.getSkin(friend);
            ItemStack skull_item = new ItemStack(MaterialUtils.getMaterial("SKULL_ITEM"), 1, (short)3);
            NMS.getManager().setSkinHead(skull_item, skin.getValue());
            this.setItem(skull_item);
            final String displayName = FriendService.getInstance().getDisplayNameService().getDisplayName(friend);
            // The text is set inside the Redis callback, so it arrives after the head; a null
            // server leaves only the display name.
            FriendService.getInstance().getServer(friend, server -> {
                if (server != null) {
                    this.setText(displayName + "\n\n" + Message.getTranslation("friend.online", this.getSession().getLang(), "%server%", server));
                } else {
                    this.setText(displayName);
                }
            });
        });
    }


    @Override
    public void click(InventoryClickEvent event) {
        this.getSession().setMetadata("friend", friend);
        FriendService.getInstance().getGuiService().openGui(this.getSession(), "friend.gui");
    }
}
