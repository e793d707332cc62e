/*
 * A clickable item for a single-instance GUI that sends the clicking player the translation for
 * the key "test".
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.singletontest;

import lombok.extern.java.Log;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.Gui;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.SingletonGuiItem;

import org.bukkit.Material;

@Log
public class SingletonGuiItemReward extends SingletonGuiItem {

    /**
     * The Gui passed in must be a SingletonGui, or the cast throws ClassCastException. The item is
     * shown as andesite at the given x and y.
     */
    public SingletonGuiItemReward(Gui gui, int x, int y) {
        super((SingletonGui) gui, x, y, Material.ANDESITE, "reward_key");
    }

    @Override
    public void click(GuiClickEvent event) {
        Session session = event.getSession();
        session.sendTranslation("test");
    }
}
