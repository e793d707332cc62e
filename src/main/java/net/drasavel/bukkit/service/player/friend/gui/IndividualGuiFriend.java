/*
 * A three-row menu for the friend whose id the friends list stored in the session's "friend"
 * metadata. It resolves that id to player data for the title and the commands, then places three
 * items in row 2: a join button, the friend's head with display name, and a remove button. The two
 * buttons publish a chat packet on the PlayerChatPacket Redis channel, with BUNGEE direction,
 * carrying "/f join <name>" or "/f remove <name>" for the viewer, then close the inventory. On
 * close the menu removes itself from the viewer's GUI list.
 */
package net.drasavel.bukkit.service.player.friend.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.player.friend.FriendService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerChatPacket;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.Skin;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class IndividualGuiFriend extends IndividualGuiMenu {
    public IndividualGuiFriend(String key, Session session) {
        super(key, session, 3, "lang:friend");
        // The cast unboxes the metadata set by GuiItemFriend.click; opening this menu without that
        // key throws here.
        int player = (int) session.getMetadata("friend");
        PlayerData playerData = FriendService.getInstance().getPlayerService().getPlayer(player);
        this.setTitle(Message.getTranslation("friend", session.getLang(), "%player%", playerData.getName()));
        this.addItem(new GuiItem(this, 3, 2, new ItemStack(Material.FEATHER), "lang:friend.join") {

            @Override
            public void click(InventoryClickEvent event) {
                PlayerChatPacket chatPacket = new PlayerChatPacket(session.getId(), "/f join " + playerData.getName(), PlayerChatPacket.Direction.BUNGEE);
                Redis.getJedis().publish(PlayerChatPacket.CHANNEL, chatPacket.serialize());
                session.getPlayer().closeInventory();
            }
        });
        String display = FriendService.getInstance().getDisplayNameService().getDisplayName(playerData.getId());
        // Skin and display name are fetched synchronously while the menu is built, unlike
        // GuiItemFriend, which loads them on an async task.
        Skin skin = FriendService.getInstance().getSkinService().getSkin(player);
        ItemStack skull_item = new ItemStack(MaterialUtils.getMaterial("SKULL_ITEM"), 1, (short)3);
        NMS.getManager().setSkinHead(skull_item, skin.getValue());
        this.addItem(new GuiItem(this, 5, 2, skull_item, display) {

            // The head is for display only, so clicking it does nothing.
            @Override
            public void click(InventoryClickEvent event) {
            }
        });
        this.addItem(new GuiItem(this, 7, 2, new ItemStack(MaterialUtils.getMaterial("INK_SACK"), 1, (short)1), "lang:friend.remove") {
            @Override
            public void click(InventoryClickEvent event) {
                Redis.getJedis().publish(PlayerChatPacket.CHANNEL, new PlayerChatPacket(session.getId(), "/f remove " + playerData.getName(), PlayerChatPacket.Direction.BUNGEE).serialize());
                session.getPlayer().closeInventory();
            }
        });
    }

    @Override
    public void onInventoryCloseEvent(InventoryCloseEvent event) {
        // Removing the menu from the player's GUI list on close keeps it from being held after the
        // inventory is gone.
        FriendService.getInstance().getGuiService().getGuisPlayer(getSession()).remove(this);
    }
}
