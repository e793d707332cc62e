/*
 * Menu button for one streaming platform that shows the player's current link, or a translated
 * "empty" text. A right click clears that link in the database and in StreamData, then opens the
 * menu again. Any other click puts the player into link-reading mode by setting the "stream.read"
 * metadata, which StreamService's chat handler consumes.
 */
package net.drasavel.bukkit.service.stream.gui;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.stream.StreamData;
import net.drasavel.bukkit.service.stream.StreamService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemStreamingPlatform extends GuiItem {
    /**
     * Skull icons keyed by the same platform keys that StreamService recognises, built once and
     * shared by all buttons.
     */
    private static final Map<String, ItemStack> heads = ImmutableMap.of(
            "youtube", ItemStackUtils.createSkinSkullByValue("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDJmNmMwN2EzMjZkZWY5ODRlNzJmNzcyZWQ2NDU0NDlmNWVjOTZjNmNhMjU2NDk5YjVkMmI4NGE4ZGNlIn19fQ=="),
            "twitch", ItemStackUtils.createSkinSkullByValue("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDZiZTY1ZjQ0Y2QyMTAxNGM4Y2RkZDAxNThiZjc1MjI3YWRjYjFmZDE3OWY0YzFhY2QxNThjODg4NzFhMTNmIn19fQ=="),
            "vk", ItemStackUtils.createSkinSkullByValue("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTJiOGFjYmJhOTVjNjhmMTYwYjU5MDhiZDc5Yjc2MjljMjNlNTZkYWI4ZWZiYWFhOWZlMWZlNWFkYTVhNGFmIn19fQ=="));


    /**
     * Типо youtube/twitch/vk, хз как назвать
     */
    public final String key;
    /**
     * Ссылка
     */
    public final String url;

    GuiItemStreamingPlatform(IndividualGuiMenu individualGuiMenu, int x, int y, String key, String url) {
        // heads.get returns null for any key other than youtube, twitch or vk.
        super(individualGuiMenu, x, y, heads.get(key));
        this.key = key;
        this.url = url;


        // A null url shows the translated empty text in dark grey (the §8 colour code).
        setText("стрим."+key, "{url}", url != null ? url : "§8" + Message.getTranslation("пусто", getSession().getLang()));
    }

    @Override
    public void click(InventoryClickEvent event) {
        // Closed on every click, so the player can type in chat or see the menu opened again.
        getPlayer().closeInventory();
        Session session = getSession();

        if (event.getClick().isRightClick()) {
            // Upserts the row with that column set to null, so clearing also creates a row for a
            // player who had none.
            AsyncScheduler.run(() ->
                    SQL.getJooq().execute("INSERT INTO `streams`(`player_id`, `" + key + "`) VALUES (?,?) " +
                                                  "ON DUPLICATE KEY UPDATE `" + key + "`=?", session.getId(), null, null));


            // Mirrors the database change in the session's StreamData, so the link shows as empty
            // before the write completes.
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

            // Opening the menu again lets IndividualGuiMenuStream rebuild its buttons from the
            // cleared StreamData.
            getGuiMenu().reopen(session);
        } else {
            // The key stays set until the player sends a valid link, and StreamService then
            // removes it.
            session.setMetadata("stream.read", key);
            AsyncScheduler.run(() ->
                    Redis.getJedis().publish("stream.read", session.getId() + "☭" + false));
            // The hint shows the platform's first pattern plus "xyz", such as "twitch.tv/xyz".
            session.sendTranslation("status.напишите.текст", "{help}", StreamService.getAllowedLinks(key).get(0) + "xyz");
        }
    }
}
