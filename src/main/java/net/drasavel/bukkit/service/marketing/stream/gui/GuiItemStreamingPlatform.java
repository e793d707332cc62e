/*
 * Menu button for one streaming platform, shown as a textured skull labelled with the player's
 * current link or an empty placeholder. A right click clears that platform's link in the streams
 * table and in StreamData, then reopens the menu. Any other click closes the inventory and sets
 * "stream.read" to the platform key. StreamService then takes the player's next chat message as
 * the new link.
 */
package net.drasavel.bukkit.service.marketing.stream.gui;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.marketing.stream.StreamData;
import net.drasavel.bukkit.service.marketing.stream.StreamService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemStreamingPlatform extends GuiItem {

    /**
     * Skull icons keyed by platform; only these three keys have an icon.
     */
    private static final Map<String, ItemStack> heads = ImmutableMap.of(
            "youtube", ItemStackUtils.createSkinSkullByValue("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDJmNmMwN2EzMjZkZWY5ODRlNzJmNzcyZWQ2NDU0NDlmNWVjOTZjNmNhMjU2NDk5YjVkMmI4NGE4ZGNlIn19fQ=="),
            "twitch", ItemStackUtils.createSkinSkullByValue("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDZiZTY1ZjQ0Y2QyMTAxNGM4Y2RkZDAxNThiZjc1MjI3YWRjYjFmZDE3OWY0YzFhY2QxNThjODg4NzFhMTNmIn19fQ=="),
            "vk", ItemStackUtils.createSkinSkullByValue("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTJiOGFjYmJhOTVjNjhmMTYwYjU5MDhiZDc5Yjc2MjljMjNlNTZkYWI4ZWZiYWFhOWZlMWZlNWFkYTVhNGFmIn19fQ=="));

    /**
     * The key serves as table column, "stream.read" value, translation suffix and lookup for
     * getAllowedLinks, so it must be one of "youtube", "twitch" or "vk".
     */
    public final String key;
    public final String url;

    GuiItemStreamingPlatform(IndividualGuiMenu individualGuiMenu, int x, int y, String key, String url) {
        super(individualGuiMenu, x, y, heads.get(key));

        this.key = key;
        this.url = url;

        // A missing link is replaced by the translated empty text, prefixed with the dark-grey
        // colour code.
        setText("стрим." + key, "{url}", url != null ? url : "§8" + Message.getTranslation("пусто", getSession().getLang()));
    }

    @Override
    public void click(InventoryClickEvent event) {
        // Closed for both click kinds: a right click reopens the menu afterwards, and otherwise
        // the player goes on to type the link in chat.
        getPlayer().closeInventory();
        Session session = getSession();

        if (event.getClick().isRightClick()) {
            // Upsert with nulls: creates a row for a new player, or blanks only this platform's
            // column.
            AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO `streams`(`player_id`, `"
                    + key + "`) VALUES (?,?) ON DUPLICATE KEY UPDATE `" + key + "`=?", session.getId(), null, null));

            switch (key) {
                case "youtube":
                    StreamData.getStreamData(session).setYoutube(null);
                    break;
                case "twitch":
                    StreamData.getStreamData(session).setTwitch(null);
                    break;
                case "vk":
                    StreamData.getStreamData(session).setVk(null);
                    break;
            }

            getGuiMenu().reopen(session);
        } else {
            // The mark stays until StreamService accepts a valid link.
            session.setMetadata("stream.read", key);

            // false on "stream.read" signals that reading started; StreamService sends true when a
            // link is accepted.
            AsyncScheduler.run(() -> Redis.getJedis().publish("stream.read", session.getId() + "☭" + false));

            // The example is the platform's first allowed prefix plus "test", such as
            // "youtube.com/test".
            session.sendTranslation("status.напишите.текст", "{help}", StreamService.getAllowedLinks(key).get(0) + "test");
        }
    }

}
