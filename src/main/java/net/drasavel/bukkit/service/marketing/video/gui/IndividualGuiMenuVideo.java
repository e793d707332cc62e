package net.drasavel.bukkit.service.marketing.video.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.marketing.video.VideoData;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;

import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Video menu: the player's video link and comment. A click asks for the next chat line, which
 * VideoService takes ("video.read" names the column of the link, "video.comment" marks a comment).
 */
public class IndividualGuiMenuVideo extends IndividualGuiMenu {

    public IndividualGuiMenuVideo(String key, Session session) {
        super(key, session, 3, Message.getTranslation("гуи_меню_видео", session.getLang()));

        updateButtons();

        addItem(new GuiItemBack(this, 5, 3, "guimenumediacontrol"));
    }

    private void updateButtons() {
        Session session = getSession();
        // On first use this loads VideoData from SQL, which stores it in the session for
        // VideoService.
        VideoData videoData = VideoData.getVideoData(session) != null ? VideoData.getVideoData(session) : new VideoData(session);
        String empty = "§8" + Message.getTranslation("пусто", session.getLang());

        addItem(3, 2, new ItemStack(MaterialUtils.getMaterial("PAPER")), Message.getTranslation("видео.ссылка", session.getLang(),
                "{url}", videoData.getYoutube() != null ? videoData.getYoutube() : empty), event -> {
            session.getPlayer().closeInventory();
            session.setMetadata("video.read", "youtube");
            AsyncScheduler.run(() -> Redis.getJedis().publish("video.read", session.getId() + "☭" + false));
            session.sendTranslation("status.напишите.текст", "{help}", "youtube.com/watch?v=test");
        });

        addItem(7, 2, new ItemStack(MaterialUtils.getMaterial("BOOK_AND_QUILL")), Message.getTranslation("видео.комментарий", session.getLang(),
                "{comment}", videoData.getComment() != null ? videoData.getComment() : empty), event -> {
            session.getPlayer().closeInventory();
            session.setMetadata("video.comment", "comment");
            AsyncScheduler.run(() -> Redis.getJedis().publish("video.comment", session.getId() + "☭" + false));
            session.sendTranslation("status.напишите.текст", "{help}", Message.getTranslation("видео.комментарий.пример", session.getLang()));
        });
    }

    @Override
    public void onInventoryOpenEvent(InventoryOpenEvent event) {
        // Rebuilds the buttons on every open, so a link or comment just typed is shown.
        updateButtons();
    }
}
