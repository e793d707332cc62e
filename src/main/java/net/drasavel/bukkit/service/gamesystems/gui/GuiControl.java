package net.drasavel.bukkit.service.gamesystems.gui;

/**
 * Contract for GUI objects whose title is set from a key.
 */
public interface GuiControl {

   /**
    * Установить заголовок гуи
    */
   void setTitle(String key);

}
