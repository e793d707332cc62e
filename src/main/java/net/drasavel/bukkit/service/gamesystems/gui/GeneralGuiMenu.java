/*
 * Base for menus shared between players. It keeps a list of viewing sessions and one static
 * GuiService reference that all instances share.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.ArrayList;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.event.inventory.InventoryType;

public abstract class GeneralGuiMenu extends GuiMenu {
   protected static GuiService guiService;

   /**
    * Starts empty and is returned directly, so callers add and remove viewers on this list.
    * Duplicates are not prevented.
    */
   private List<Session> viewers = new ArrayList<>();

   public GeneralGuiMenu(String key, int size, String titleKey) {
      super(key, size, titleKey);
   }

   public GeneralGuiMenu(String key) {
      super(key);
   }

   public GeneralGuiMenu(int size, String title) {
      super(size, title);
   }

   public GeneralGuiMenu(String key, InventoryType type, String title) {
      super(key, type, title);
   }

   public List<Session> getViewers() {
      return viewers;
   }
}
